package brivario.project.rentalhouse.app.common;

import java.text.Collator;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import brivario.project.rentalhouse.app.entity.FeeTemplate;

public class FeeUtils {
    /** Fee templates (type 1) before the name-only fees of bills; each part in pinyin order of its names. */
    public static void feeListSort(List<FeeTemplate> list) {
        Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(list, (a, b) -> a.getFeeTempType() != b.getFeeTempType()
                ? (a.getFeeTempType() == 1 ? -1 : 1) : collator.compare(a.getFeeTempName(), b.getFeeTempName()));
    }
}
