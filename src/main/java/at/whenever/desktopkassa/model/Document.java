/*
 * Plain data holder for one document, either an open item or an invoice, with a getter and setter
 * for each field and no validation. PanelItem shows its id, text and date on a tile.
 */
package at.whenever.desktopkassa.model;

import java.sql.Date;

/**
 * Klasse welche ein Dokument (offener Posten oder Rechnung) representiert
 */
public class Document
{
	/**
	 * A primitive long, so an unset id reads as 0 rather than null.
	 */
	private long id;
	private String text;
	/**
	 * java.sql.Date is a subclass of java.util.Date, so it can be passed straight to
	 * SimpleDateFormat, as PanelItem does.
	 */
	private Date date;
	private String number;
	private String printurl;
	private String bonnumber;
	private String editor;
	private String zahlart;

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public Date getDate()
	{
		return date;
	}

	public void setDate(Date date)
	{
		this.date = date;
	}

	public String getNumber()
	{
		return number;
	}

	public void setNumber(String number)
	{
		this.number = number;
	}

	public String getPrinturl()
	{
		return printurl;
	}

	public void setPrinturl(String printurl)
	{
		this.printurl = printurl;
	}

	public String getBonnumber()
	{
		return bonnumber;
	}

	public void setBonnumber(String bonnumber)
	{
		this.bonnumber = bonnumber;
	}

	public String getEditor()
	{
		return editor;
	}

	public void setEditor(String editor)
	{
		this.editor = editor;
	}

	public String getZahlart()
	{
		return zahlart;
	}

	public void setZahlart(String zahlart)
	{
		this.zahlart = zahlart;
	}

}
