package dk.quarorex.mobilapp;

/**
 * A macro of a unit: its name, its status (101 ok, 102 sent, 103 error) and its codes, which are
 * also its type (for example "&lt;PB&gt;", "OG" or "OG;V1 R").
 */
public final class MacroItem {
	private String name;
	private int status;
	private String codes;

	public MacroItem(String name, int status, String codes) {
		this.name = name;
		this.status = status;
		this.codes = codes;
	}

	public String getName() {
		return this.name;
	}

	public int getStatus() {
		return this.status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getType() {
		return this.codes;
	}

	public String getCodes() {
		return this.codes;
	}
}
