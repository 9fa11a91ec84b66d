/*
 * Holds one material's article data as plain fields behind getters and setters, with no checks or
 * derived values. Prices, tax and factor are boxed Doubles, so an unset value reads as null rather
 * than zero, while rabattoption reads false until set.
 */
package at.whenever.desktopkassa.model;

/**
 *         Klasse welche ein Material representiert
 */
public class Material
{
	/**
	 * The id is kept as a String, which is the type a Position stores in its materialid field.
	 */
	private String id;
	private String eancode;
	private String number;
	private String vendor;
	/**
	 * The three price fields are stored independently: setting salesprice does not change
	 * salespricemwst or purchaseprice, so a caller that changes one must update the others itself.
	 */
	private Double purchaseprice;
	private Double salesprice;
	private Double salespricemwst;
	private String description;
	private String einheit;
	private String maingroup;
	/**
	 * Unboxing a null mwst or factor into a double throws a NullPointerException, so callers doing
	 * arithmetic must check for null first.
	 */
	private Double mwst;
	private Double factor;
	private String einheit2;
	private boolean rabattoption;

	public String getEancode()
	{
		return eancode;
	}

	public void setEancode(String eancode)
	{
		this.eancode = eancode;
	}

	public String getNumber()
	{
		return number;
	}

	public void setNumber(String number)
	{
		this.number = number;
	}

	public String getVendor()
	{
		return vendor;
	}

	public void setVendor(String vendor)
	{
		this.vendor = vendor;
	}

	public Double getPurchaseprice()
	{
		return purchaseprice;
	}

	public void setPurchaseprice(Double purchaseprice)
	{
		this.purchaseprice = purchaseprice;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public Double getSalesprice()
	{
		return salesprice;
	}

	public void setSalesprice(Double salesprice)
	{
		this.salesprice = salesprice;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getEinheit()
	{
		return einheit;
	}

	public void setEinheit(String einheit)
	{
		this.einheit = einheit;
	}

	public Double getSalespricemwst()
	{
		return salespricemwst;
	}

	public void setSalespricemwst(Double salespricemwst)
	{
		this.salespricemwst = salespricemwst;
	}

	public String getMaingroup()
	{
		return maingroup;
	}

	public void setMaingroup(String maingroup)
	{
		this.maingroup = maingroup;
	}

	public Double getMwst()
	{
		return mwst;
	}

	public void setMwst(Double mwst)
	{
		this.mwst = mwst;
	}

	public String getEinheit2()
	{
		return einheit2;
	}

	public void setEinheit2(String einheit2)
	{
		this.einheit2 = einheit2;
	}

	public Double getFactor()
	{
		return factor;
	}

	public void setFactor(Double factor)
	{
		this.factor = factor;
	}

	public boolean isRabattoption()
	{
		return rabattoption;
	}

	public void setRabattoption(boolean rabattoption)
	{
		this.rabattoption = rabattoption;
	}

}
