/*
 * Serializable record of one counting session, so it can travel between activities as an Intent
 * extra; Gson names map the JSON keys onto its fields. The three constructors differ in how much
 * they take: a missing color defaults to "Transparent" and missing counts default to 0.
 */
package counter.kacc.mn;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CounterInfo implements Serializable{
	
	@SerializedName("TCRecID")
	private String TCRecID;
	@SerializedName("TCDateID")
	private String TCDateID;
	@SerializedName("TCSectionRecID")
	private String TCSectionRecID;
	@SerializedName("TCDescription")
	private String TCDescription;
	@SerializedName("PNColorID")
	private String PNColorID;
	@SerializedName("TCCounting")
	private int TCCounting;
	/**
	 * The JSON key TCCounted fills TCDoCount, which getCounted and setCounted read and write.
	 */
	@SerializedName("TCCounted")
	private int TCDoCount;
	public CounterInfo(String recId,String dateId,
			String sectionRecId,String description,String colorId,int counting,int counted){
		TCRecID=recId;
		TCDateID=dateId;
		TCSectionRecID=sectionRecId;
		TCDescription=description;
		PNColorID=colorId;
		TCCounting=counting;
		TCDoCount=counted;
	}
	/**
	 * Color and both counts take defaults here; a caller that needs real counts must use the
	 * seven-argument form or the setters.
	 */
	public CounterInfo(String recId,String dateId,
			String sectionRecId,String description){
		TCRecID=recId;
		TCDateID=dateId;
		TCSectionRecID=sectionRecId;
		TCDescription=description;
		PNColorID="Transparent";
		TCCounting=0;
		TCDoCount=0;
	}
	/**
	 * Same as the four-argument constructor, except that the caller supplies the color id.
	 */
	public CounterInfo(String recId,String dateId,
			String sectionRecId,String description,String colorId){
		TCRecID=recId;
		TCDateID=dateId;
		TCSectionRecID=sectionRecId;
		TCDescription=description;
		PNColorID=colorId;		
		TCCounting=0;
		TCDoCount=0;
	}
	public String getRecID(){
		return TCRecID;
	}
	public String getDateID(){
		return TCDateID;
	}
	public String getSectionRecID(){
		return TCSectionRecID;
	}
	public String getDescription(){
		return TCDescription;
	}
	public String getColorID(){
		return PNColorID;
	}
	public int getCounting(){
		return TCCounting;
	}
	public int getCounted(){
		return TCDoCount;
	}
	public void setRecID(String TCRecID) {
		this.TCRecID = TCRecID;
	}
	public void setDateID(String TCDateID) {
		this.TCDateID = TCDateID;
	}
	public void setSectionRecID(String TCSectionRecID) {
		this.TCSectionRecID = TCSectionRecID;
	}
	public void setDescription(String TCDescription) {
		this.TCDescription = TCDescription;
	}
	public void setColorID(String PNColorID) {
		this.PNColorID = PNColorID;
	}
	public void setCounting(int TCCounting) {
		this.TCCounting = TCCounting;
	}
	public void setCounted(int TCCounted) {
		TCDoCount = TCCounted;
	}

}
