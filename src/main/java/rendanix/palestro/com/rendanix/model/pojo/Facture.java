/*
 * Holds one invoice that Gson fills through its fields, so the field names must stay equal to the
 * server's JSON keys. Only getters are offered.
 */
package rendanix.palestro.com.rendanix.model.pojo;

/**
 * An invoice as the server sends it: facture_pdf is the PDF's path on the server.
 */
public class Facture {
    /**
     * An id missing from the JSON stays 0.
     */
    private int id;
    private String name;
    private String facture_pdf;
    private String status;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFacture_pdf() {
        return facture_pdf;
    }

    public String getStatus() {
        return status;
    }
}
