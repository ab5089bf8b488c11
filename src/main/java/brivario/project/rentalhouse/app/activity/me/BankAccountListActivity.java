/*
 * Keeps an ArrayList of BankAccount, taken from the "accounts" extra or started empty, and show
 * redraws every row from it after each add or delete. add builds an account from the four form
 * fields and then clears them; the delete button on a row removes that row's account. "确定" returns
 * the whole list as "accounts" with RESULT_OK, while the back area closes without a result.
 */
package brivario.project.rentalhouse.app.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.entity.BankAccount;
import brivario.project.rentalhouse.app.utils.StringUtils;
import brivario.project.rentalhouse.app.utils.Tools;

/** Payment accounts: rows with a delete button, a form to add one; "确定" returns the list as "accounts". */
public class BankAccountListActivity extends BaseActivity {
    private ArrayList<BankAccount> accounts;
    private LinearLayout ll_accounts;
    private EditText et_bank_name, et_payee, et_bank_account, et_remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_bank_account_list);
        accounts = getIntent().getParcelableArrayListExtra("accounts");
        // A caller may open this screen with no list; an empty one keeps add and show working.
        if (accounts == null) accounts = new ArrayList<>();
        initHead();
        tv_head_middle.setText(R.string.head_title_bank_accounts);
        btn_head_right.setText(R.string.dlg_bt_confirm);
        ll_head_left.setOnClickListener(v -> finish());
        btn_head_right.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("accounts", accounts));
            finish();
        });
        ll_accounts = findViewById(R.id.ll_accounts);
        et_bank_name = findViewById(R.id.et_bank_name);
        et_payee = findViewById(R.id.et_payee);
        et_bank_account = findViewById(R.id.et_bank_account);
        et_remark = findViewById(R.id.et_remark);
        findViewById(R.id.btn_add).setOnClickListener(v -> add());
        show();
    }

    /** An account needs a payee or a number; one without a number is type 0 (no number line). */
    private void add() {
        String num = et_bank_account.getText().toString().trim();
        // Both fields are trimmed, so a field holding only spaces counts as empty and the account
        // is refused.
        if (StringUtils.isEmpty(num) && StringUtils.isEmpty(et_payee.getText().toString().trim())) {
            Tools.Toast_S(this, R.string.text_bank_need);
            return;
        }
        BankAccount a = new BankAccount();
        a.setBankName(et_bank_name.getText().toString().trim());
        a.setPayee(et_payee.getText().toString().trim());
        a.setBankAccount(num);
        a.setRemark(et_remark.getText().toString().trim());
        // bankType is 1 when a number is given and 0 when only a payee is.
        a.setBankType(StringUtils.isEmpty(num) ? 0 : 1);
        accounts.add(a);
        // Clears the four fields so the next account starts empty.
        for (EditText et : new EditText[]{et_bank_name, et_payee, et_bank_account, et_remark}) et.setText(null);
        show();
    }

    private void show() {
        // Rebuilds every row from the list, so the rows keep the accounts' order.
        ll_accounts.removeAllViews();
        for (BankAccount a : accounts) {
            // A missing bank name shows as "其他"; a null payee, number or remark shows as empty
            // text.
            View row = getLayoutInflater().inflate(R.layout.item_bank_account, ll_accounts, false);
            ((TextView) row.findViewById(R.id.tv_account)).setText((StringUtils.isEmpty(a.getBankName()) ? "其他" : a.getBankName())
                    + " " + s(a.getPayee()) + "\n" + s(a.getBankAccount()) + "\n" + s(a.getRemark()));
            row.findViewById(R.id.tv_delete).setOnClickListener(v -> {
                // ArrayList.remove takes out the first element equal to this account, then the
                // rows are rebuilt.
                accounts.remove(a);
                show();
            });
            ll_accounts.addView(row);
        }
    }

    /**
     * Turns null into an empty string so the row text never contains "null".
     */
    private static String s(String v) {
        return v == null ? "" : v;
    }
}
