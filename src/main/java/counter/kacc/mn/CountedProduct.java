/*
 * Plain holder for one counted item's id, name, quantity and action date, all kept as strings. The
 * quantity becomes a number only where the list adapter displays it.
 */
package counter.kacc.mn;

public class CountedProduct {
	private String TCITEMID,
		TCITEMNAME,
		TCQUANTITY,
		TCACTIONDATE;
	/**
	 * The arguments are taken in id, name, quantity, date order.
	 */
	public CountedProduct(String itemId,String itemName,String quantity,String date){
		TCITEMID=itemId;
		TCITEMNAME=itemName;
		TCQUANTITY=quantity;
		TCACTIONDATE=date;		
	}
	public String getITEMNAME(){
		return TCITEMNAME;
	}
	public String getITEMID(){
		return TCITEMID;
	}
	public String getACTIONDATE(){
		return TCACTIONDATE;
	}
	public String getQUANTITY(){
		return TCQUANTITY;
	}
	public void setITEMNAME(String TCITEMNAME) {
		this.TCITEMNAME = TCITEMNAME;
	}
	public void setITEMID(String TCITEMID) {
		this.TCITEMID = TCITEMID;
	}
	public void setACTIONDATE(String TCACTIONDATE) {
		this.TCACTIONDATE = TCACTIONDATE;
	}
	public void setQUANTITY(String TCQUANTITY) {
		this.TCQUANTITY = TCQUANTITY;
	}

}
