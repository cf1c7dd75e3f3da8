/*
 * Holds one product row as strings, with price, quantity, stock and earlier count kept as numeric
 * text that ProductActivity passes to Double.valueOf. Values go in through the constructors and
 * setters and are read back through the getters. The constructors normalize empty or null-like
 * numbers to "0", while the setters store whatever they are given.
 */
package counter.kacc.mn;

public class ProductInfo {
    private String TCITEMRECID;
    private String TCITEMID;
    private String TCITEMNAME;
    private String TCPRICE;
    private String TCWQUANTITY;
    private String TCC2;
    private String TCCALCULATED;
    private String TCMEASURERECID;
    private String TCSECTIONNAME;

    /**
     * Takes the measure ID before the quantity, unlike the field order. Calling toString on the
     * measure ID throws NullPointerException when it is null, whereas the nine-argument form
     * stores null as given.
     */
    public ProductInfo(String TCITEMRECID, String TCITEMID, String TCITEMNAME, String TCPRICE, String TCMEASURERECID, String TCWQUANTITY, String TCC2, String TCCALCULATED) {
        this.TCITEMRECID = TCITEMRECID;
        this.TCITEMID = TCITEMID;
        this.TCITEMNAME = TCITEMNAME;
        this.TCPRICE = fixNumberString(TCPRICE);
        this.TCMEASURERECID = TCMEASURERECID.toString();
        this.TCWQUANTITY = fixNumberString(TCWQUANTITY);
        this.TCC2 = fixNumberString(TCC2);
        this.TCCALCULATED = fixNumberString(TCCALCULATED);
    }

    /**
     * Same as the eight-argument form plus a section name; the measure ID is stored as given.
     */
    public ProductInfo(String TCITEMRECID, String TCITEMID, String TCITEMNAME, String TCPRICE, String TCMEASURERECID, String TCWQUANTITY, String TCC2, String TCCALCULATED, String TCSECTIONNAME) {
        this.TCITEMRECID = TCITEMRECID;
        this.TCITEMID = TCITEMID;
        this.TCITEMNAME = TCITEMNAME;
        this.TCPRICE = fixNumberString(TCPRICE);
        this.TCMEASURERECID = TCMEASURERECID;
        this.TCWQUANTITY = fixNumberString(TCWQUANTITY);
        this.TCC2 = fixNumberString(TCC2);
        this.TCCALCULATED = fixNumberString(TCCALCULATED);
        this.TCSECTIONNAME = TCSECTIONNAME;
    }

    /**
     * Empty product: the text fields are empty strings and the numeric ones are "0", while the
     * measure ID and section name stay null.
     */
    public ProductInfo(){
        TCITEMRECID = "";
        TCITEMID = "";
        TCITEMNAME = "";
        TCPRICE = fixNumberString(null);
        TCWQUANTITY = fixNumberString(null);
        TCC2 = fixNumberString(null);
        TCCALCULATED = fixNumberString(null);
    }

    /**
     * Maps null, the text "null" in any letter case, and the empty string to "0". Anything else,
     * including whitespace or non-numeric text, passes through unchanged.
     */
    private String fixNumberString(String number){
        if (number == null){
            number = "0";
        }
        if (number.equalsIgnoreCase("null")){
            number = "0";
        }
        if (number.equalsIgnoreCase("")) {
            number = "0";
        }
        return number;
    }

    public String getITEMRECID() {
        return TCITEMRECID;
    }

    public String getITEMID() {
        return TCITEMID;
    }

    public String getITEMNAME() {
        return TCITEMNAME;
    }

    public String getPRICE() {
        return TCPRICE;
    }

    public String getMEASURERECID() {
        return TCMEASURERECID;
    }

    public String getQUANTITY() {
        return TCWQUANTITY;
    }

    public String getTCC2() {
        return TCC2;
    }

    public String getCALCULATED() {
        return TCCALCULATED;
    }

    public String getTCSectionName() {
        return TCSECTIONNAME;
    }

    public void setITEMRECID(String TCITEMRECID) {
        this.TCITEMRECID = TCITEMRECID;
    }

    public void setITEMID(String TCITEMID) {
        this.TCITEMID = TCITEMID;
    }

    public void setITEMNAME(String TCITEMNAME) {
        this.TCITEMNAME = TCITEMNAME;
    }

    /**
     * Stores the value as given, without the "0" normalization the constructors apply, so a later
     * Double.valueOf in ProductActivity can fail on empty text set here.
     */
    public void setPRICE(String TCPRICE) {
        this.TCPRICE = TCPRICE;
    }

    public void setQUANTITY(String TCWQUANTITY) {
        this.TCWQUANTITY = TCWQUANTITY;
    }

    public void setTCC2(String TCC2) {
        this.TCC2 = TCC2;
    }

    public void setCALCULATED(String TCCALCULATED) {
        this.TCCALCULATED = TCCALCULATED;
    }

    public void setTCMEASURERECID(String TCMEASURERECID) {
        this.TCMEASURERECID = TCMEASURERECID;
    }
}
