/*
 * Plain data holder for one customer's number, name, address and UID number. It has a getter and
 * setter for each field and performs no checks. Every field, including the id, is a String and
 * starts out null.
 */
package at.whenever.desktopkassa.model;

/**
 * Klasse welche einen Kunden representiert
 */
public class Customer
{
	/**
	 * Unlike Document's numeric id, this id is a String, so an unset value reads as null.
	 */
	private String id;
	private String customernumber;
	private String name;
	private String street;
	private String streetnumber;
	private String city;
	private String zipcode;
	private String uidnumber;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getCustomernumber()
	{
		return customernumber;
	}

	public void setCustomernumber(String customernumber)
	{
		this.customernumber = customernumber;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getStreet()
	{
		return street;
	}

	public void setStreet(String street)
	{
		this.street = street;
	}

	public String getStreetnumber()
	{
		return streetnumber;
	}

	public void setStreetnumber(String streetnumber)
	{
		this.streetnumber = streetnumber;
	}

	public String getCity()
	{
		return city;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public String getZipcode()
	{
		return zipcode;
	}

	public void setZipcode(String zipcode)
	{
		this.zipcode = zipcode;
	}

	public String getUidnumber()
	{
		return uidnumber;
	}

	public void setUidnumber(String uidnumber)
	{
		this.uidnumber = uidnumber;
	}

}
