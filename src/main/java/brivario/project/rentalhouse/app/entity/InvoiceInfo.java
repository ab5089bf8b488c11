package brivario.project.rentalhouse.app.entity;

import java.io.Serializable;

/** The invoice chosen for a purchase: invoice 0 = none, 1 = electronic invoice with its title and e-mail. */
public class InvoiceInfo implements Serializable {
    private int invoice;
    private String title;
    private String email;

    public InvoiceInfo() {
    }

    public InvoiceInfo(int invoice, String title, String email) {
        this.invoice = invoice;
        this.title = title;
        this.email = email;
    }

    public int getInvoice() {
        return invoice;
    }

    public String getTitle() {
        return title;
    }

    public String getEmail() {
        return email;
    }
}
