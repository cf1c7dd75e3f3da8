package counter.kacc.mn;

/**
 * One colour of the palette: the name the app shows and its code, e.g. "#FFFFFF".
 */
public class ColorModel {
	private String name;
	private String color;

	public ColorModel(String name, String color) {
		this.name = name;
		this.color = color;
	}

	public String getName() {
		return name;
	}

	public String getColor() {
		return color;
	}

	/**
	 * A new count stores this text as its colour, so it is the name.
	 */
	public String toString() {
		return name;
	}
}
