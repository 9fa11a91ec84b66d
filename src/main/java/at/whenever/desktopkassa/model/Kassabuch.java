package at.whenever.desktopkassa.model;

import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * Klasse welche einen Eintrag im Kassabuch representiert
 */
public class Kassabuch implements Comparable<Kassabuch> {
	/**
	 * The setters store any value, including null. Only text and date are read by compareTo below.
	 */
	private long id;
	private String text;
	private Date date;
	private String datetext;
	/**
	 * soll and haben are boxed Double and start as null. Unboxing an unset one throws
	 * NullPointerException.
	 */
	private Double soll;
	private Double haben;
	private String paymenttype;
	private String editor;
	private long documentid;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getDatetext() {
		return datetext;
	}

	public void setDatetext(String datetext) {
		this.datetext = datetext;
	}

	public Double getSoll() {
		return soll;
	}

	public void setSoll(Double soll) {
		this.soll = soll;
	}

	public String getPaymenttype() {
		return paymenttype;
	}

	public void setPaymenttype(String paymenttype) {
		this.paymenttype = paymenttype;
	}

	public String getEditor() {
		return editor;
	}

	public void setEditor(String editor) {
		this.editor = editor;
	}

	public long getDocumentid() {
		return documentid;
	}

	public void setDocumentid(long documentid) {
		this.documentid = documentid;
	}

	public Double getHaben() {
		return haben;
	}

	public void setHaben(Double haben) {
		this.haben = haben;
	}

	/**
	 * Methode fuer das Vergleichen 2er Eintraege im Kassabuch
	 * 
	 * @param b Vergleichobjekt
	 * @return sortierreihenfolge
	 */
	@Override
	public int compareTo(Kassabuch b) {
		// Entries without text sort after all entries with text. Two entries without text compare
		// equal whatever their dates. Past these checks both dates must be non-null, because
		// formatting a null date throws.
		if (b.getText() == null && this.getText() == null)
			return 0;

		if (this.getText() == null)
			return 1;

		if (b.getText() == null)
			return -1;

		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

		// The date orders first: yyyyMMdd texts compare in date order.
		int days = df.format(this.getDate()).compareTo(df.format(b.getDate()));
		if (days != 0)
			return days;

		// Within one day the key orders by number: the yyyyMMdd date followed by the text of
		// 10000000.0 plus the digits of the text, with each non-digit read as 0. Double prints that
		// sum as 1.xxxE7, so 2014-03-05 with "R-12" gives "0012", then 10000012.0, then
		// "201403051.0000012E7". A sum of nine or more digits prints as E8 or more and so gives a
		// larger key, which keeps the number order within the day. Text without digits keeps the
		// bare 10000000.0.
		Double t1 = Double.valueOf(df.format(this.getDate())
				+ String.valueOf(10000000.0D));
		if ((this.getText() != null) && (!"".equals(this.getText()))
				&& (!"".equals(this.getText().replaceAll("[^0-9]", "")))) {
			t1 = Double.valueOf(df.format(this.getDate())
					+ String.valueOf(10000000.0D + Double.parseDouble(this
							.getText().replaceAll("[^0-9]", "0"))));
		}

		Double t2 = Double.valueOf(df.format(b.getDate())
				+ String.valueOf(10000000.0D));

		if ((b.getText() != null) && (!"".equals(b.getText()))
				&& (!"".equals(b.getText().replaceAll("[^0-9]", "")))) {
			t2 = Double.valueOf(df.format(b.getDate())
					+ String.valueOf(10000000.0D + Double.parseDouble(b
							.getText().replaceAll("[^0-9]", "0"))));
		}
		System.out.println("REGEX T1 " + t1);
		System.out.println("REGEX T2 " + t2);
		System.out.println(b.getText());

		return t1.compareTo(t2);
	}
}
