/*
 * Holds one section's record id and display name as a plain mutable pair; toString returns the
 * name, so the object reads as its name wherever it is turned into text.
 */
package counter.kacc.mn;

public class SectionModel {
	private String TCSectionRecID, TCSectionName;

	public SectionModel(String TCSectionRecID, String TCSectionName) {
		this.TCSectionRecID = TCSectionRecID;
		this.TCSectionName = TCSectionName;
	}

	public String getSectionName() {
		return TCSectionName;
	}

	public String getSectionRecID() {
		return TCSectionRecID;
	}

	public void setSectionName(String TCSectionName) {
		this.TCSectionName = TCSectionName;
	}

	public void setSectionRecID(String TCSectionRecID) {
		this.TCSectionRecID = TCSectionRecID;
	}

	public String toString() {
		return this.TCSectionName;
	}
}
