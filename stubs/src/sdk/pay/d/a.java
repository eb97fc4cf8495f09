// Stand-in for the JFT pay SDK's pay channel: a() name, b() channel id, and its text.
package sdk.pay.d;

public class a {
	private final String name;
	private final int id;
	private final String text;

	public a(String name, int id, String text) {
		this.name = name;
		this.id = id;
		this.text = text;
	}

	public String a() {
		return name;
	}

	public int b() {
		return id;
	}
}
