/*
 * Holds one line of a document as plain fields behind getters and setters, doing no arithmetic or
 * validation of its own. The long and int fields start at 0 and the booleans at false, while the
 * Double quantities and prices start as null, so only the Double fields let an unset number be
 * told apart from zero.
 */
package at.whenever.desktopkassa.model;

/**
 * Klasse welche eine Position representiert
 */
public class Position
{
	private long id;
	private long document;
	private String positionnumber;
	private Double menge; // Menge
	private String einheit; // Einheit
	private String description; // Beschreibung
	private Double eprice; // EPreis
	/**
	 * gprice is stored as given and is not recomputed from menge and eprice when either of them
	 * changes.
	 */
	private Double gprice; // GPreis
	/**
	 * rowindex defaults to 0, so positions left without a set index all share the same value.
	 */
	private int rowindex; // Reihenfolge
	/**
	 * Kept as a String to match the String id of a Material.
	 */
	private String materialid; // Referenz auf ein Material
	private Double calcPurchasePrice;
	private Double mwst; // Mehrwertsteuer
	private boolean rabattposition; // Rabattposition
	/**
	 * rabattpositionid defaults to 0 when never set, whether or not rabattposition is true.
	 */
	private long rabattpositionid; // Rabattpositionid

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public long getDocument()
	{
		return document;
	}

	public void setDocument(long document)
	{
		this.document = document;
	}

	public String getPositionnumber()
	{
		return positionnumber;
	}

	public void setPositionnumber(String positionnumber)
	{
		this.positionnumber = positionnumber;
	}

	public Double getMenge()
	{
		return menge;
	}

	public void setMenge(Double menge)
	{
		this.menge = menge;
	}

	public String getEinheit()
	{
		return einheit;
	}

	public void setEinheit(String einheit)
	{
		this.einheit = einheit;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public Double getEprice()
	{
		return eprice;
	}

	public void setEprice(Double eprice)
	{
		this.eprice = eprice;
	}

	public Double getGprice()
	{
		return gprice;
	}

	public void setGprice(Double gprice)
	{
		this.gprice = gprice;
	}

	public int getRowindex()
	{
		return rowindex;
	}

	public void setRowindex(int rowindex)
	{
		this.rowindex = rowindex;
	}

	public String getMaterialid()
	{
		return materialid;
	}

	public void setMaterialid(String materialid)
	{
		this.materialid = materialid;
	}

	public Double getCalcPurchasePrice()
	{
		return calcPurchasePrice;
	}

	public void setCalcPurchasePrice(Double calcPurchasePrice)
	{
		this.calcPurchasePrice = calcPurchasePrice;
	}

	public Double getMwst()
	{
		return mwst;
	}

	public void setMwst(Double mwst)
	{
		this.mwst = mwst;
	}

	public boolean isRabattposition()
	{
		return rabattposition;
	}

	public void setRabattposition(boolean rabattposition)
	{
		this.rabattposition = rabattposition;
	}

	public long getRabattpositionid()
	{
		return rabattpositionid;
	}

	public void setRabattpositionid(long rabattpositionid)
	{
		this.rabattpositionid = rabattpositionid;
	}

}
