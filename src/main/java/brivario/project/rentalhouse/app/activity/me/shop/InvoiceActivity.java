/*
 * Shows the amount from "payMoney" and the invoice choice from the "invoiceInfo" extra. The title
 * and e-mail fields are visible only while the electronic option is checked. On "btn_sure" it
 * returns a new InvoiceInfo: the no-argument one for no invoice, or type 1 with the trimmed title
 * and e-mail once both pass their checks.
 */
package brivario.project.rentalhouse.app.activity.me.shop;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import brivario.project.rentalhouse.app.R;
import brivario.project.rentalhouse.app.activity.BaseActivity;
import brivario.project.rentalhouse.app.entity.InvoiceInfo;
import brivario.project.rentalhouse.app.utils.Tools;

/** Choose no invoice or an electronic one (title, e-mail); returns "invoiceInfo". */
@ContentView(R.layout.activity_invoice)
public class InvoiceActivity extends BaseActivity {
    @ViewInject(R.id.rg_invoice)
    RadioGroup rg_invoice;
    @ViewInject(R.id.ll_invoice_info)
    LinearLayout ll_invoice_info;
    @ViewInject(R.id.et_title)
    EditText et_title;
    @ViewInject(R.id.et_email)
    EditText et_email;
    @ViewInject(R.id.tv_money)
    TextView tv_money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initHead();
        tv_head_middle.setText("发票");
        InvoiceInfo info = (InvoiceInfo) getIntent().getSerializableExtra("invoiceInfo");
        // Two decimals; e.g. a payMoney of 12.5 shows as ¥12.50, and a missing extra shows 0.00.
        tv_money.setText(String.format("发票金额：¥%.2f", getIntent().getDoubleExtra("payMoney", 0)));
        // Set before the check calls below, so the initial choice already shows or hides the
        // fields.
        rg_invoice.setOnCheckedChangeListener((group, id) ->
                ll_invoice_info.setVisibility(id == R.id.rb_electronic ? View.VISIBLE : View.GONE));
        // Any non-zero invoice type opens on the electronic option with its saved title and
        // e-mail.
        if (info.getInvoice() != 0) {
            et_title.setText(info.getTitle());
            et_email.setText(info.getEmail());
            rg_invoice.check(R.id.rb_electronic);
        } else {
            rg_invoice.check(R.id.rb_none);
        }
    }

    @Event({R.id.ll_head_left, R.id.btn_sure})
    private void onClick(View v) {
        if (v.getId() == R.id.ll_head_left) {
            finish();
            return;
        }
        // Stays the no-argument InvoiceInfo when the no-invoice option is checked.
        InvoiceInfo info = new InvoiceInfo();
        if (rg_invoice.getCheckedRadioButtonId() == R.id.rb_electronic) {
            String title = et_title.getText().toString().trim();
            String email = et_email.getText().toString().trim();
            if (title.isEmpty()) {
                Tools.Toast_S("请填写发票抬头");
                return;
            }
            // Checked against Android's Patterns.EMAIL_ADDRESS; an empty address also fails here.
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                Tools.Toast_S("请填写正确的邮箱");
                return;
            }
            info = new InvoiceInfo(1, title, email);
        }
        setResult(RESULT_OK, new Intent().putExtra("invoiceInfo", info));
        finish();
    }
}
