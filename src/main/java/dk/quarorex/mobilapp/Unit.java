package dk.quarorex.mobilapp;

/**
 * A remote unit as the service lists it: id, unit number, user (the unit's name), description, GSM
 * number and password.
 */
public final class Unit {
	private int id;
	private int unitId;
	private String name;
	private String description;
	private String phoneNumber;
	private String password;

	public Unit(int id, int unitId, String name, String description, String phoneNumber, String password) {
		this.id = id;
		this.unitId = unitId;
		this.name = name;
		this.description = description;
		this.phoneNumber = phoneNumber;
		this.password = password;
	}

	public int getId() {
		return this.id;
	}

	public int getUnitId() {
		return this.unitId;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * @return the unit's user, which is its name
	 */
	public String getUser() {
		return this.name;
	}

	public String getDescription() {
		return this.description;
	}

	public String getPhoneNumber() {
		return this.phoneNumber;
	}

	public String getPassword() {
		return this.password;
	}
}
