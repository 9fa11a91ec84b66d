/*
 * Talks to one remote server over HTTP(S) for materials, stock, cash book entries, templates,
 * customers, orders, invoices, member registration and document sync. Each public method builds a
 * URL from the static protocol, serverurl and a fixed path, gets a fresh client from
 * getNewHttpClient, and usually sets basic credentials from the static username and password,
 * though some methods take their own. Every request's status is checked first: on 200 the body is
 * read, mostly through readDataStream, which unzips gzip bodies; other outcomes return null.
 * Errors never propagate to the caller; they are appended as text to the per-instance message
 * field, which getMessage exposes and setMessage resets. getList goes further and turns the JSON
 * reply into Material objects.
 */
package at.whenever.desktopkassa.https;

import at.whenever.desktopkassa.kassa.BezeichnerPanel;
import at.whenever.desktopkassa.model.Document;
import at.whenever.desktopkassa.model.Material;
import at.whenever.desktopkassa.model.Position;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URLEncoder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance holds only the accumulated message text. The server host and default credentials are
 * static, so setting them on the class changes every instance and every later call.
 */
public class ServerClient {

	private static final String TAG = "ServerClient";

	private static String protocol = "https://";

	/**
	 * Public and mutable; it must hold a bare host (optionally with port) with no scheme and no
	 * path, because each method adds both around it.
	 */
	public static String serverurl = "www.kassaserver.example";

	/**
	 * The two group paths end in "/" because the URL-encoded group string is appended directly;
	 * paths without a trailing slash get "/" plus their arguments added by the calling method.
	 */
	private static final String getGroup_url = "/Chronos/ws/json/Material/getMaterialByMaingroups/";
	private static final String getGroupSize_url = "/Chronos/ws/json/Material/getMaterialByMaingroupsSize/";
	private static final String get_url = "/Chronos/ws/json/Material/getMaterial";
	private static final String getSize_url = "/Chronos/ws/json/Material/getMaterialSize";
	private static final String getStockSize_url = "/Chronos/ws/json/Material/getMaterialStockSize";
	private static final String getStock_url = "/Chronos/ws/json/Material/getMaterialStock";
	private static final String save_url = "/Chronos/ws/json/Material/savePosition";
	private static final String getlagerbytext_url = "/chronos2/ws/getlagerbytext/";
	private static final String save_kassabuch = "/Chronos/ws/json/Material/saveKassabuch";

	private static final String new_url = "/Chronos/ws/apps/newMainMember";
	private static final String add_url = "/Chronos/ws/apps/addRole";
	private static final String save_stock_document_url = "/Chronos/ws/json/Material/savePositionStockDocumentNew";
	private static final String get_template_url = "/Chronos/ws/json/Material/getTemplates";
	private static final String get_customer_url = "/chronos2/ws/json/Material/getCustomer";
	private static final String get_customerjson_url = "/chronos2/ws//getcustomerjson";

	/**
	 * Ends in "/" because setLager appends the material id right after it.
	 */
	private static final String set_lager_url = "/chronos2/ws/json/Material/setLager/";

	private static final String sync_url = "/Chronos/ws/jobmanager/saveSync";
	private static final String syncnew_url = "/Chronos/ws/jobmanager/saveNewSync";
	private static final String syncwhenever_url = "/chronos2/ws/adddesktopkassabuch";
	private static final String getAuftrag_url = "/Chronos/ws/jobmanager/getAuftrag";
	/**
	 * Ends in "/" because addAuftragPosition appends the encoded document id right after it.
	 */
	private static final String addAuftragPosition_url = "/Chronos/ws/jobmanager/addPosition/";
	private static final String getrechnung_url = "/Chronos/ws/jobmanager/getRechnung";

	/**
	 * Default basic-auth credentials read by most request methods at call time. setLager and
	 * syncWhenever use the user and pass they are given instead, and registerMember and
	 * registerRole send no credentials at all.
	 */
	public static String username = "demo.user";
	public static String password = "CHANGE_ME";

	/**
	 * Grows across calls with text such as " unauthorized", " forbidden" or an exception's
	 * toString. Only setMessage clears it, and a successful registerMember or registerRole
	 * replaces it with the reply.
	 */
	private String message = "";

	/**
	 * Returns the materials as a list; a reply without "liste" gives an empty list, and any
	 * failure that reaches the outer catch gives null. A non-200 reply leaves the body empty, so
	 * the JSON parse below throws and the method returns null, with both the status text and the
	 * exception text in message.
	 */
	public List<Material> getList(long fromIndex, long size, boolean lager,String groups) {
		JSONObject jsonObject = null;
		JSONObject materialListe;
		JSONArray arr;
		List<Material> liste;
		try {
			// The properties file is loaded on each call; if it is missing or unreadable, only a
			// stack trace is printed and the download goes ahead.
			Properties sync=new Properties();
			try {
				 try (FileInputStream in = new FileInputStream(BezeichnerPanel.syncfile)) {
					 sync.load(in);
				 }
			}catch(Exception exc) {exc.printStackTrace();}
			liste = new ArrayList<Material>();
			// A new client is built for every call. The cast below works because getNewHttpClient
			// returns a DefaultHttpClient in both of its branches.
			HttpClient client = getNewHttpClient();

			((DefaultHttpClient) client).getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
					new UsernamePasswordCredentials(username, password));

			HttpGet method = null;
			InputStream data = null;
			URI uri;
			// A group filter ignores fromIndex and size. Without one, e.g. fromIndex 0 and size 50
			// give .../getMaterial/0/50.
			if(groups!=null) {
				uri = new URI(protocol + serverurl+ getGroup_url+URLEncoder.encode(groups, "UTF-8"));	
			}else {
			 uri = new URI(protocol + serverurl+ get_url+"/"+fromIndex+"/"+size);
			}
			// Checked last, so lager=true replaces either URL chosen above with the stock page,
			// even when groups is set.
			if (lager) {
				uri = new URI(protocol + serverurl+ getStock_url+"/"+fromIndex+"/"+size);
			}
			method = new HttpGet(uri);
			// The header marks gzip as not acceptable; if the server compresses anyway,
			// readDataStream still unzips the body based on the Content-Encoding it reports.
			method.addHeader(getGzipHeader());
			System.out.println("DOWNLOAD GETLIST: "+ uri.toString());
			HttpResponse response = client.execute(method);

			StringBuilder dataString = new StringBuilder();
			// Only a 200 reply fills dataString; 401 and 403 just add to message and leave the
			// body empty.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				data = response.getEntity().getContent();
				String header = "";
				try {
					// getContentEncoding returns null when the reply has no such header; the
					// resulting exception is swallowed and header stays "", which readDataStream
					// reads as plain text.
					header = response.getEntity().getContentEncoding().getValue();
				} catch (Exception exc) {
				}
				dataString.append(readDataStream(data, header));
				System.out.println("DATA: "+dataString.toString());
			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
				System.out.println(" unauthorized");
				message += " unauthorized";

				message += " \nFalscher Benutzername oder Kennwort, oder Sie haben noch kein Konto bei Kassaserver.example";
			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
				System.out.println(" forbidden");
				message += " forbidden";
			}
			jsonObject = new JSONObject(dataString.toString());
			// The reply must be an object with a "MaterialList" object inside it; otherwise a
			// JSONException ends the call with null.
			materialListe = jsonObject.getJSONObject("MaterialList");
			
			if (materialListe.has("liste")) {
				// If "liste" is a single object rather than an array, getJSONArray throws a
				// JSONException and the catch below reads that one object. If a JSONException
				// arises later in the loop instead, that fallback throws too, and the whole call
				// returns null, dropping the entries already read.
				try {
					DecimalFormat df = new DecimalFormat("0.00");
					arr = materialListe.getJSONArray("liste");
					for (int i = 0; i < arr.length(); i++) {
						Material mat = new Material();
						// String.valueOf turns a numeric id such as 1234 into the text "1234", so
						// string and numeric ids from the server both end up as text.
						mat.setId(String.valueOf(arr.getJSONObject(i).get("id")));
						
						// An absent or JSON-null eancode leaves the Material's own default in
						// place instead of storing the text "null".
						if(arr.getJSONObject(i).has("eancode")&&!arr.getJSONObject(i).isNull("eancode"))
							mat.setEancode(String.valueOf(arr.getJSONObject(i).get("eancode")));
						
						if(arr.getJSONObject(i).has("vendor"))
							mat.setVendor(String.valueOf(arr.getJSONObject(i).get("vendor")));
						
						// A missing purchase price becomes 0.0 rather than staying unset.
						if(arr.getJSONObject(i).has("calcpurchaseprice")) 
						mat.setPurchaseprice(arr.getJSONObject(i).getDouble("calcpurchaseprice"));
						else mat.setPurchaseprice(0.0);
						
						if(arr.getJSONObject(i).has("number")) 
							mat.setNumber(String.valueOf(arr.getJSONObject(i).get("number")));
						
						if(arr.getJSONObject(i).has("packageunit")) 
							mat.setEinheit(String.valueOf(arr.getJSONObject(i).get("packageunit")));
						
						// getString rejects a non-string value in current org.json, so a numeric
						// description such as 42 falls into the catch and is stored as "42".
						if (arr.getJSONObject(i).has("description")) {
							try {
							mat.setDescription(arr.getJSONObject(i).getString("description"));
							}catch(Exception exc) {mat.setDescription(
									String.valueOf(arr.getJSONObject(i).get("description")));
												   }
						}
						
						// getDouble throws for a non-numeric value; that JSONException sends the
						// whole list into the single-object fallback below.
						if(arr.getJSONObject(i).has("salesprice")){
							mat.setSalesprice(arr.getJSONObject(i).getDouble("salesprice"));
							
						}
						// Same string-or-other handling as description, so a numeric main group
						// such as 3 is stored as "3".
						if(arr.getJSONObject(i).has("maingroup")) {
							try {
							 	mat.setMaingroup(arr.getJSONObject(i).getString("maingroup"));
							}catch(Exception exc) {mat.setMaingroup(
									String.valueOf(arr.getJSONObject(i).get("maingroup")));
												   }
						}
						if(arr.getJSONObject(i).has("mwstpercent")){
							// gross price: net price rounded to cents plus VAT, rounded again; a
							// material without sales price gets 0
							Double price =arr.getJSONObject(i).optDouble("salesprice", 0);
							// The VAT percent is stored before the gross price is computed,
							// because the formula below reads it back through getMwst.
							mat.setMwst(arr.getJSONObject(i).getDouble("mwstpercent"));
							// BigDecimal.valueOf takes the decimal value as written, so 1.005
							// rounds up to 1.01.
							BigDecimal bd=BigDecimal.valueOf(price.doubleValue());
							bd=bd.setScale(2, BigDecimal.ROUND_HALF_UP);
							price=bd.doubleValue();
							
							// Worked example: salesprice 8.333 and mwstpercent 10 give a rounded
							// net price of 8.33, then 8.33/100*110 ≈ 9.163, which the next steps
							// round to a gross price of 9.16.
							mat.setSalespricemwst(price/100*(100+mat.getMwst()));
							bd=BigDecimal.valueOf(mat.getSalespricemwst().doubleValue());
							bd=bd.setScale(2, BigDecimal.ROUND_HALF_UP);
							
							mat.setSalespricemwst(bd.doubleValue());
						}
						// Factor, second unit and discount flag come only from the array form; the
						// single-object fallback below never sets them.
						if(arr.getJSONObject(i).has("factor"))
							mat.setFactor(arr.getJSONObject(i).getDouble("factor"));
						if(arr.getJSONObject(i).has("einheit2")) {
							mat.setEinheit2(String.valueOf(arr.getJSONObject(i).get("einheit2")));
						}
						// getBoolean accepts true/false or the strings "true"/"false"; a missing
						// flag is stored as false so every Material has a defined value.
						if(arr.getJSONObject(i).has("rabattposition")) {
							mat.setRabattoption(arr.getJSONObject(i).getBoolean("rabattposition"));
						}else {
							mat.setRabattoption(false);
						}
						
						liste.add(mat);
					}
				} catch (JSONException exc) {
					// Reached when "liste" is not an array, or when a field in the loop has the
					// wrong type.
					System.out.println("Liste ist kein Array: " + exc.getMessage());
					exc.printStackTrace();

					// Every one of these nine keys must be present with a matching type. Any
					// missing key throws a JSONException that is not caught here, so getList
					// returns null.
					JSONObject obj = materialListe.getJSONObject("liste");
					Material mat = new Material();
					mat.setId(obj.getString("id"));
					mat.setEancode(obj.getString("eancode"));
					mat.setVendor(obj.getString("vendor"));
					mat.setPurchaseprice(obj.getDouble("calcpurchaseprice"));
					mat.setNumber(obj.getString("number"));
					mat.setDescription(obj.getString("description"));
					mat.setSalesprice(obj.getDouble("salesprice"));
					mat.setEinheit(obj.getString("packageunit"));
					mat.setMwst(obj.getDouble("mwstpercent"));
					liste.add(mat);
				}catch(Exception exc) {exc.printStackTrace();}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			message += (exc.toString());
			// null is distinct from an empty list: it signals a failed download, while an empty
			// list means the server sent no "liste".
			return null;
		}
		jsonObject = null;
		materialListe = null;
		return liste;

	}

	/**
	 * Registers plain sockets on port 80 and the library's default SSL socket factory on port 443.
	 * If the SSL factory cannot be created, only "http" is registered, so https requests fail at
	 * execute and end in the caller's catch. Any other setup failure falls back to a
	 * DefaultHttpClient with default settings.
	 */
	private HttpClient getNewHttpClient() {
		try {
			SSLSocketFactory sf = null;

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			try {
				sf = SSLSocketFactory.getSocketFactory();
				registry.register(new Scheme("https", sf, 443));
			} catch (Exception exc) {
				exc.printStackTrace();
			}

			// BasicClientConnectionManager manages a single connection. Each public method builds
			// its own client, so no connection is reused across calls.
			ClientConnectionManager ccm = new BasicClientConnectionManager(registry);
			System.out.println("MYSOCKETFACTORY");
			return new DefaultHttpClient(ccm);
		} catch (Exception e) {
			return new DefaultHttpClient();
		}
	}

	/**
	 * Posts a position list as {"PositionList":{"liste":[...],"title":...}} to the stock-document
	 * path, with document type, stock flag and date as URL segments. For example, docType "X",
	 * lager true and documentDatum 0 give .../savePositionStockDocumentNew/X/true/0. It returns
	 * the reply body on 200 and null otherwise.
	 */
	public String sendJson(List<Position> liste, String title, String docType, long documentDatum, boolean lager) {
		JSONObject obj = new JSONObject();
		JSONArray array = new JSONArray();
		JSONObject position;
		try {
			for (int i = 0; i < liste.size(); i++) {
				position = new JSONObject();
				position.put("id", liste.get(i).getId());
				position.put("menge", liste.get(i).getMenge());
				position.put("einheit", liste.get(i).getEinheit());
				position.put("description", liste.get(i).getDescription());
				position.put("eprice", liste.get(i).getEprice());
				// The total is unit price times quantity with no rounding, e.g. eprice 2.5 and
				// menge 4 give gprice 10.0.
				position.put("gprice", liste.get(i).getEprice() * liste.get(i).getMenge());
				if (!("null".equals(liste.get(i).getMaterialid()))) {
					// numeric ids are sent only above 1000; other ids unless they start with
					// "local".
					if (liste.get(i).getMaterialid() != null && liste.get(i).getMaterialid().matches("^[0-9]+$")) {
						// "999" is left out, while "1001" is sent. A digit string beyond long
						// range throws NumberFormatException here, and the catch below then leaves
						// obj without PositionList, so the POST still goes out with an empty
						// object.
						if (Long.parseLong(liste.get(i).getMaterialid()) > 1000) {
							System.out.println("SERVERCLIENT: add material LONG: " + liste.get(i).getMaterialid());
							position.put("materialid", liste.get(i).getMaterialid());
						}
					} else if (liste.get(i).getMaterialid() != null
							&& !liste.get(i).getMaterialid().startsWith("local")) {
						System.out.println("SERVERCLIENT: add material STR: " + liste.get(i).getMaterialid());
						position.put("materialid", liste.get(i).getMaterialid());

					}
				}
				position.put("calcPurchasePrice", liste.get(i).getCalcPurchasePrice());
				position.put("mwst", liste.get(i).getMwst());

				array.put(position);
			}
			JSONObject positionList = new JSONObject();

			positionList.put("liste", array);
			positionList.put("title", title);

			obj.put("PositionList", positionList);
		} catch (Exception exc) {
			System.out.println(exc.toString());
			exc.printStackTrace();
			message += exc.toString();
		}

		HttpClient client = getNewHttpClient();

		((DefaultHttpClient) client).getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
				new UsernamePasswordCredentials(username, password));

		try {
			// Each segment is URL-encoded separately, so the slashes between them stay path
			// separators.
			HttpPost post = new HttpPost(protocol + serverurl + save_stock_document_url + "/"
					+ URLEncoder.encode(docType, "UTF-8") + "/" + URLEncoder.encode(String.valueOf(lager), "UTF-8") + "/"
					+ URLEncoder.encode(String.valueOf(documentDatum), "UTF-8"));

			// The entity is encoded as UTF-8 explicitly, so umlauts in descriptions keep their
			// bytes regardless of the platform charset.
			StringEntity se = new StringEntity(obj.toString(), "UTF-8");

			post.setEntity(se);

			// Content type and encoding are set on the same entity object that was just attached,
			// so they still apply to the request.
			se.setContentType("application/json");
			se.setContentEncoding("UTF-8");
			HttpResponse response = client.execute(post);
			InputStream data;
			StringBuilder dataString = new StringBuilder();
			// 401 and 403 extend message; every status but 200 returns null.
			if (response != null) {
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
					System.out.println(" unauthorized");
					message += " unauthorized";
					return null;
				}
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
					System.out.println(" forbidden");
					message += " forbidden";
				}
			} else {
				return null;
			}
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			System.out.println("200 OK");
			data = response.getEntity().getContent();
			String header = "";
			try {
				header = response.getEntity().getContentEncoding().getValue();
			} catch (Exception exc) {
			}
			dataString.append(readDataStream(data, header));
			System.out.println("DATA: " + dataString);

			return dataString.toString();
		} catch (Exception e) {
			e.printStackTrace();
			message += e.toString();
			return null;
		}
	}
	/**
	 * Posts the given text verbatim as a JSON body to addPosition/{docid}/{menge}/{materialid}.
	 * String.valueOf renders menge 2.0 as "2.0" and a null menge or materialid as "null". A null
	 * docid makes URLEncoder.encode throw, so the call returns null.
	 */
	public String addAuftragPosition(String docid,String materialid,Double menge,String text) {
	
			
		HttpClient client = getNewHttpClient();

		((DefaultHttpClient) client).getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
				new UsernamePasswordCredentials(username, password));

		try {
			HttpPost post = new HttpPost(protocol + serverurl + addAuftragPosition_url 
									   + URLEncoder.encode(docid, "UTF-8") + "/" 
									   + URLEncoder.encode(String.valueOf(menge), "UTF-8") + "/"
									   + URLEncoder.encode(String.valueOf(materialid), "UTF-8"));

			StringEntity se = new StringEntity(text, "UTF-8");

			post.setEntity(se);

			se.setContentType("application/json");
			se.setContentEncoding("UTF-8");
			HttpResponse response = client.execute(post);
			InputStream data;
			StringBuilder dataString = new StringBuilder();
			if (response != null) {
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
					System.out.println(" unauthorized");
					message += " unauthorized";
					return null;
				}
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
					System.out.println(" forbidden");
					message += " forbidden";
				}
			} else {
				return null;
			}
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			System.out.println("200 OK");
			data = response.getEntity().getContent();
			String header = "";
			try {
				header = response.getEntity().getContentEncoding().getValue();
			} catch (Exception exc) {
			}
			dataString.append(readDataStream(data, header));
			System.out.println("DATA: " + dataString);

			return dataString.toString();
		} catch (Exception e) {
			e.printStackTrace();
			message += e.toString();
			return null;
		}
	
	}
	
	/**
	 * Asks the server for a count and parses the whole body as a long. Here stock takes precedence
	 * over groups, and a non-null groups value selects the group-size path with the encoded group
	 * string appended.
	 */
	public Long getMaterialSize(boolean stock,String groups) {

		HttpClient client = getNewHttpClient();

		((DefaultHttpClient) client).getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
				new UsernamePasswordCredentials(username, password));
		System.out.println("START: ");
		try {
			HttpGet get = null;
			if (stock) {
				
				get = new HttpGet(protocol + serverurl + getStockSize_url);
			}else {
				if(groups!=null) {
					get = new HttpGet(protocol + serverurl + getGroupSize_url
																	 +URLEncoder.encode(groups, "UTF-8"));
				}else
				get = new HttpGet(protocol + serverurl + getSize_url);
			}
			System.out.println("GETSIZE URL: " + get.getURI().toString());
			get.addHeader(getGzipHeader());
			HttpResponse response = client.execute(get);
			InputStream data;
			StringBuilder dataString = new StringBuilder();
			// The empty branch lets 200 fall through; 401 and 403 return at once, and any other
			// status is caught by the check after this chain.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
				System.out.println(" unauthorized");

				message += " unauthorized";
				return null;
			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
				System.out.println(" forbidden");

				message += " forbidden";
				return null;
			}
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			System.out.println("200 OK");

			data = response.getEntity().getContent();
			String header = "";
			try {
				header = response.getEntity().getContentEncoding().getValue();
			} catch (Exception exc) {
			}
			dataString.append(readDataStream(data, header));
			System.out.println("DATASTRING: " + dataString);
			// Long.parseLong accepts no surrounding whitespace, so a body such as "42\n" (which
			// the gzip branch of readDataStream would produce) ends in the catch and returns null.
			return Long.parseLong(dataString.toString());

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("SENDJSON: Cannot Estabilish Connection");
			message += e.toString();
			return null;
		}
	}
	/**
	 * Sends a stock change as a GET with the caller's own credentials. The material id is appended
	 * unencoded, while location and text are encoded. For example, "1234", ort "Lager A", menge
	 * 3.0 and text "x" give .../setLager/1234/Lager+A/3.0/x.
	 */
	public String setLager(String materialid, Double menge,String ort,String text,String user,String pass) {

		HttpClient client = getNewHttpClient();

		((DefaultHttpClient) client).getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
				new UsernamePasswordCredentials(user, pass));
		System.out.println("START: ");
		try {
			HttpGet get = null;
				
				get = new HttpGet(protocol + serverurl + set_lager_url + materialid + "/"
													+URLEncoder.encode(ort, "UTF-8")
													+ "/"+ String.valueOf(menge)+ "/"+URLEncoder.encode(text, "UTF-8"));
				// ask the server for an uncompressed response
				get.addHeader(new Header() {

					// getElements returns null, so this anonymous header supplies only a name and
					// a raw value.
					@Override
					public String getName() {
						
						return "Accept-Encoding";
					}

					@Override
					public String getValue() {
						
						return "gzip;q=0,deflate;q=0";
					}

					@Override
					public HeaderElement[] getElements() throws ParseException {
						return null;
					}
				});
			System.out.println("setLAGER URL: " + get.getURI().toString());
			HttpResponse response = client.execute(get);
			InputStream data;
			StringBuilder dataString = new StringBuilder();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
				System.out.println(" unauthorized");

				message += " unauthorized";
				return null;
			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
				System.out.println(" forbidden");

				message += " forbidden";
				return null;
			}
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			System.out.println("200 OK");

			data = response.getEntity().getContent();
			String header = "";
			try {
				header = response.getEntity().getContentEncoding().getValue();
			} catch (Exception exc) {
			}
			dataString.append(readDataStream(data, header));
			System.out.println("DATASTRING: " + dataString);
			return dataString.toString();

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("SENDJSON: Cannot Estabilish Connection");
			message += e.toString();
			return null;
		}
	}

	/**
	 * Fetches the order data with a plain GET and returns the body text unchanged, or null on any
	 * non-200 status or exception.
	 */
	public String getAuftrag() {

		HttpClient client = getNewHttpClient();

		((DefaultHttpClient) client).getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
				new UsernamePasswordCredentials(username, password));
		System.out.println("START: ");
		try {
			HttpGet get = null;
				
				get = new HttpGet(protocol + serverurl + getAuftrag_url);
				System.out.println("GETSIZE URL: " + get.getURI().toString());
			
			get.addHeader(getGzipHeader());
			
			HttpResponse response = client.execute(get);
			InputStream data;
			StringBuilder dataString = new StringBuilder();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
				System.out.println(" unauthorized");

				message += " unauthorized";
				return null;
			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
				System.out.println(" forbidden");

				message += " forbidden";
				return null;
			}
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			System.out.println("200 OK");

			data = response.getEntity().getContent();
			String header = "";
			try {
				header = response.getEntity().getContentEncoding().getValue();
			} catch (Exception exc) {
			}
			dataString.append(readDataStream(data, header));
			System.out.println("DATASTRING: " + dataString);
			return dataString.toString();

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("SENDJSON: Cannot Estabilish Connection");
			message += e.toString();
			return null;
		}
	}
	/**
	 * Posts a single cash book line as {"Kassabuch":{"text":...,"soll":...,"haben":...}}.
	 * org.json's put drops a key whose value is null, so a null soll or haben is simply missing
	 * from the body.
	 */
	public String sendKassabuch(String text,Double soll,Double haben) {
		JSONObject obj = new JSONObject();
		JSONArray array = new JSONArray();
		JSONObject position;
		try {
			
				position = new JSONObject();
				position.put("text", text);
				position.put("soll", soll);
				position.put("haben", haben);
				
				
				array.put(position);
			
			obj.put("Kassabuch", position);
		} catch (Exception exc) {
			System.out.println(exc.toString());
			exc.printStackTrace();
			message += exc.toString();
		}

		HttpClient client = getNewHttpClient();

		((DefaultHttpClient) client).getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
				new UsernamePasswordCredentials(username, password));

		try {
			HttpPost post = new HttpPost(protocol + serverurl + save_kassabuch);

			StringEntity se = new StringEntity(obj.toString(), "UTF-8");

			post.setEntity(se);

			se.setContentType("application/json");
			se.setContentEncoding("UTF-8");

			HttpResponse response = client.execute(post);
			InputStream data;
			if (response == null) {
				return null;
			}
			 
			StringBuilder dataString = new StringBuilder();
			// Unlike sendJson, every non-200 status, 403 included, returns null right here.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
				System.out.println(" unauthorized");
				message += " unauthorized";
				return null;
			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
				System.out.println(" forbidden");
				message += " forbidden";
				return null;
			} else {
				return null;
			}
			System.out.println("200 OK");
			data = response.getEntity().getContent();
			String header = "";
			try {
				header = response.getEntity().getContentEncoding().getValue();
			} catch (Exception exc) {
			}
			dataString.append(readDataStream(data, header));
			System.out.println("DATA: " + dataString);

			return dataString.toString();

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("SENDJSON: Cannot Estabilish Connection");
			message += e.toString();
			return null;
		}
	}
	/**
	 * Fetches templates with a GET that carries no Accept-Encoding header and splits the body on
	 * the "~/~" separator. For example, "a~/~b~/~" gives ["a","b"], because split drops trailing
	 * empty strings.
	 */
	public String[] getTemplates() {
		JSONObject obj = new JSONObject();
		
		HttpClient client = getNewHttpClient();

		((DefaultHttpClient) client).getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
				new UsernamePasswordCredentials(username, password));
		
		try {
			
			HttpGet get = new HttpGet(protocol + serverurl + get_template_url);

			StringEntity se = new StringEntity(obj.toString());

			se.setContentType("application/json");
			se.setContentEncoding("UTF-8");
			
			HttpResponse response = client.execute(get);
			InputStream data;
			if (response == null) {
				return null;
			}
			 
			StringBuilder dataString = new StringBuilder();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
				System.out.println(" unauthorized");
				message += " unauthorized";
				return null;
			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
				System.out.println(" forbidden");
				message += " forbidden";
				return null;
			} else {
				return null;
			}
			System.out.println("200 OK");
			data = response.getEntity().getContent();
			String header = "";
			try {
				header = response.getEntity().getContentEncoding().getValue();
			} catch (Exception exc) {
			}
			dataString.append(readDataStream(data, header));
			System.out.println("DATA: " + dataString);

			// readDataStream returns "" on a read failure, and "".split gives [""], so a failed
			// read yields one empty template rather than null.
			return dataString.toString().split("~/~");

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("SENDJSON: Cannot Estabilish Connection");
			message += e.toString();
			return null;
		}
		
	}
	
	/**
	 * Fetches invoice data for the given number, URL-encoded as the last path segment. A null
	 * number makes the encoder throw, and the call returns null.
	 */
	public String getRechnungen(String number) {
		JSONObject obj = new JSONObject();
		
				
		HttpClient client = getNewHttpClient();

		((DefaultHttpClient) client).getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
				new UsernamePasswordCredentials(username, password));
		
		try {
			
			HttpGet get = new HttpGet(protocol + serverurl + getrechnung_url+"/"+URLEncoder.encode(number, "UTF-8"));
		    

			StringEntity se = new StringEntity(obj.toString());
			System.out.println("JSONURL: "+ get.getURI().toString());
			se.setContentType("application/json");
			se.setContentEncoding("UTF-8");
			get.addHeader(getGzipHeader());
			HttpResponse response = client.execute(get);
			InputStream data;
			if (response == null) {
				return null;
			}
			 
			StringBuilder dataString = new StringBuilder();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
				System.out.println(" unauthorized");
				message += " unauthorized";
				return null;
			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
				System.out.println(" forbidden");
				message += " forbidden";
				return null;
			} else {
				return null;
			}
			System.out.println("200 OK");
			data = response.getEntity().getContent();
			String header = "";
			try {
				header = response.getEntity().getContentEncoding().getValue();
			} catch (Exception exc) {
			}
			dataString.append(readDataStream(data, header));
			System.out.println("DATA: " + dataString);

			return dataString.toString();

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("SENDJSON: Cannot Estabilish Connection");
			message += e.toString();
			return null;
		}
		
	}
	
	public String getMessage() {
		return message;
	}

	/**
	 * The only way to clear the error text; for example, call setMessage("") before a request so
	 * that getMessage afterwards shows only that request's errors.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Creates an account without sending credentials, using the body
	 * {"memberRequest":{name,password,username,surname,email,role}} with the role fixed to
	 * "ADMINDOKUMENT". On 200 the reply replaces message completely, instead of being appended to
	 * it.
	 */
	public String registerMember(String user,String pass,String name,String surname,String email) {
		JSONObject obj = new JSONObject();
		JSONObject mr = new JSONObject();
		try {
			mr.put("name", name); mr.put("password", pass);
			mr.put("username", user);
			mr.put("surname", surname);
			mr.put("email", email);
			mr.put("role", "ADMINDOKUMENT");
			obj.put("memberRequest",mr);
			
			HttpClient client = getNewHttpClient();

			HttpPost post = new HttpPost(  protocol + serverurl + new_url);

			StringEntity se = new StringEntity(obj.toString(), "UTF-8");
			post.setEntity(se);
			se.setContentType("application/json");
			se.setContentEncoding("UTF-8");
			
			System.out.println("SERVERCLIENT: register " + user);
			
			HttpResponse response = client.execute(post);
			
			InputStream data;
			if (response == null) {
				return null;
			}
			 
			StringBuilder dataString = new StringBuilder();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
				System.out.println(" unauthorized");
				message += " unauthorized";
				return null;
			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
				System.out.println(" forbidden");
				message += " forbidden";
				return null;
			} else {
				return null;
			}
			System.out.println("200 OK");
			data = response.getEntity().getContent();
			String line="";
			// Line breaks are dropped, unlike readDataStream.
			BufferedReader rd = new BufferedReader(new InputStreamReader(data, "UTF-8"));
			// The body is read as UTF-8 lines and ignores any Content-Encoding, so this method
			// relies on the server sending uncompressed text.
			while ((line = rd.readLine()) != null) {
				dataString.append(line);
			}
			rd.close();
			data.close();
			System.out.println("DATA: " + dataString);
			message= dataString.toString();
			return dataString.toString();

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("SENDJSON: Cannot Estabilish Connection");
			message += e.toString();
			return null;
		}
	}
	
	/**
	 * Same request body and reply handling as registerMember, but posted to the add-role path.
	 */
	public String registerRole(String user,String pass,String name,String surname,String email) {
		JSONObject obj = new JSONObject();
		JSONObject mr = new JSONObject();
		try {
			mr.put("name", name); mr.put("password", pass);
			mr.put("username", user);
			mr.put("surname", surname);
			mr.put("email", email);
			mr.put("role", "ADMINDOKUMENT");
			obj.put("memberRequest",mr);
			
			HttpClient client = getNewHttpClient();

			HttpPost post = new HttpPost(  protocol + serverurl + add_url);

			StringEntity se = new StringEntity(obj.toString(), "UTF-8");
			post.setEntity(se);
			se.setContentType("application/json");
			se.setContentEncoding("UTF-8");
			
			System.out.println("SERVERCLIENT: register " + user);
			
			HttpResponse response = client.execute(post);
			
			InputStream data;
			if (response == null) {
				return null;
			}
			 
			StringBuilder dataString = new StringBuilder();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
				System.out.println(" unauthorized");
				message += " unauthorized";
				return null;
			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
				System.out.println(" forbidden");
				message += " forbidden";
				return null;
			} else {
				return null;
			}
			System.out.println("200 OK");
			data = response.getEntity().getContent();
			String line="";
			BufferedReader rd = new BufferedReader(new InputStreamReader(data, "UTF-8"));
			while ((line = rd.readLine()) != null) {
				dataString.append(line);
			}
			rd.close();
			data.close();
			System.out.println("DATA: " + dataString);
			message= dataString.toString();
			return dataString.toString();

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("SENDJSON: Cannot Estabilish Connection");
			message += e.toString();
			return null;
		}
	}
	
	/**
	 * Same request and "~/~" split as getTemplates, against the customer path; an empty or
	 * unreadable body gives [""].
	 */
	public String[] getCustomer() {
		JSONObject obj = new JSONObject();
		
		HttpClient client = getNewHttpClient();

		((DefaultHttpClient) client).getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
				new UsernamePasswordCredentials(username, password));
		
		try {
			
			HttpGet get = new HttpGet(protocol + serverurl + get_customer_url);

			StringEntity se = new StringEntity(obj.toString());

			se.setContentType("application/json");
			se.setContentEncoding("UTF-8");
			
			HttpResponse response = client.execute(get);
			InputStream data;
			if (response == null) {
				return null;
			}
			 
			StringBuilder dataString = new StringBuilder();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
				System.out.println(" unauthorized");
				message += " unauthorized";
				return null;
			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
				System.out.println(" forbidden");
				message += " forbidden";
				return null;
			} else {
				return null;
			}
			System.out.println("200 OK");
			data = response.getEntity().getContent();
			String header = "";
			try {
				header = response.getEntity().getContentEncoding().getValue();
			} catch (Exception exc) {
			}
			dataString.append(readDataStream(data, header));
			System.out.println("DATA: " + dataString);

			return dataString.toString().split("~/~");

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("SENDJSON: Cannot Estabilish Connection");
			message += e.toString();
			return null;
		}
		
	}
	
	/**
	 * Returns the customer reply as one unsplit string, read through readDataStream.
	 */
	public String getCustomerJson() {
		JSONObject obj = new JSONObject();
		
		HttpClient client = getNewHttpClient();

		((DefaultHttpClient) client).getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
				new UsernamePasswordCredentials(username, password));
		
		try {
			
			HttpGet get = new HttpGet(protocol + serverurl + get_customerjson_url);

			StringEntity se = new StringEntity(obj.toString());

			se.setContentType("application/json");
			se.setContentEncoding("UTF-8");
			
			HttpResponse response = client.execute(get);
			InputStream data;
			if (response == null) {
				return null;
			}
			 
			StringBuilder dataString = new StringBuilder();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
				System.out.println(" unauthorized");
				message += " unauthorized";
				return null;
			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
				System.out.println(" forbidden");
				message += " forbidden";
				return null;
			} else {
				return null;
			}
			System.out.println("200 OK");
			data = response.getEntity().getContent();
			String header = "";
			try {
				header = response.getEntity().getContentEncoding().getValue();
			} catch (Exception exc) {
			}
			dataString.append(readDataStream(data, header));
			System.out.println("DATA: " + dataString);

			return dataString.toString();

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("SENDJSON: Cannot Estabilish Connection");
			message += e.toString();
			return null;
		}
		
	}
	
	/**
	 * Uploads a document with its positions as
	 * {"Document":{"positionen":[...],"date","id","number","printurl","text"}}. With syncid set,
	 * the URL gains /syncdate/syncid, e.g. syncdate 5 and syncid "abc" give
	 * .../saveSync/DOCUMENTKASSA/5/abc. A null syncdate with a set syncid becomes the segment
	 * "null".
	 */
	public String sync(List<Position> liste,Document document,Long syncdate,String syncid) {
		JSONObject obj = new JSONObject();
		JSONArray array = new JSONArray();
		JSONObject position;
		try {
			for (int i = 0; i < liste.size(); i++) {
				position = new JSONObject();
				position.put("id", liste.get(i).getId());
				position.put("menge", liste.get(i).getMenge());
				position.put("einheit", liste.get(i).getEinheit());
				position.put("description", liste.get(i).getDescription());
				position.put("eprice", liste.get(i).getEprice());
				position.put("gprice", liste.get(i).getEprice() * liste.get(i).getMenge());
				if (!("null".equals(liste.get(i).getMaterialid()))) {
					// Same rule as in sendJson: numeric ids only above 1000, other ids unless they
					// are "null" or start with "local".
					if (liste.get(i).getMaterialid() != null && liste.get(i).getMaterialid().matches("^[0-9]+$")) {
						if (Long.parseLong(liste.get(i).getMaterialid()) > 1000) {
							position.put("materialid", liste.get(i).getMaterialid());
						}
					} else if (liste.get(i).getMaterialid() != null
							&& !liste.get(i).getMaterialid().startsWith("local")) {
						position.put("materialid", liste.get(i).getMaterialid());

					}
				}
				position.put("calcPurchasePrice", liste.get(i).getCalcPurchasePrice());
				position.put("mwst", liste.get(i).getMwst());
				
				array.put(position);
			}
			JSONObject positionList = new JSONObject();

			positionList.put("positionen",array);
			// Any null document field is left out of the body by org.json's put. A null document
			// throws here, so obj stays empty and "{}" is posted.
			positionList.put("date",document.getDate());
			positionList.put("id",document.getId());
			positionList.put("number", document.getNumber());
			positionList.put("printurl", document.getPrinturl());
			positionList.put("text",document.getText());
			
			obj.put("Document", positionList);
			
		} catch (Exception exc) {
			System.out.println(exc.toString());
			exc.printStackTrace();
			message += exc.toString();
		}

		HttpClient client = getNewHttpClient();

		((DefaultHttpClient) client).getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
				new UsernamePasswordCredentials(username, password));

		try {
			StringBuilder urlBuilder=new StringBuilder();
			
			urlBuilder.append(protocol);
			urlBuilder.append(serverurl); 
			urlBuilder.append(sync_url); 
			urlBuilder.append("/"); 
			// Encoding this fixed ASCII word leaves it unchanged; the segment is always
			// DOCUMENTKASSA.
			urlBuilder.append(URLEncoder.encode("DOCUMENTKASSA", "UTF-8"));
			if(syncid!=null) {
			urlBuilder.append("/"+URLEncoder.encode(String.valueOf(syncdate), "UTF-8"));
			urlBuilder.append("/"+URLEncoder.encode(syncid, "UTF-8"));
			}
			System.out.println("CONNECT TO: "+ urlBuilder.toString());
			HttpPost post = new HttpPost(urlBuilder.toString());
					

			StringEntity se = new StringEntity(obj.toString(), "UTF-8");

			post.setEntity(se);

			se.setContentType("application/json");
			se.setContentEncoding("UTF-8");

			HttpResponse response = client.execute(post);
			StringBuilder dataString = new StringBuilder();
			if (response != null) {
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
					System.out.println(" unauthorized");
					message += " unauthorized";
					return null;
				}
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
					System.out.println(" forbidden");
					message += " forbidden";
				}
			} else {
				return null;
			}
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			System.out.println("200 OK");
			// The reply lines are joined without separators and any Content-Encoding is ignored,
			// since no gzip header was sent.
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			 
			String line=reader.readLine();
			while (line != null) {
				dataString.append(line);
				line=reader.readLine();
			}
			reader.close();
			
			return dataString.toString();
		} catch (Exception e) {
			e.printStackTrace();
			message += e.toString();
			return null;
		}
	}
	
	
	/**
	 * Posts the ids string verbatim as the JSON body to saveNewSync/DOCUMENTKASSA and returns the
	 * reply lines joined without separators.
	 */
	public String syncNew(String ids) {
		

		HttpClient client = getNewHttpClient();

		((DefaultHttpClient) client).getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
				new UsernamePasswordCredentials(username, password));

		try {
			StringBuilder urlBuilder=new StringBuilder();
			
			urlBuilder.append(protocol);
			urlBuilder.append(serverurl); 
			urlBuilder.append(syncnew_url); 
			urlBuilder.append("/"); 
			urlBuilder.append(URLEncoder.encode("DOCUMENTKASSA", "UTF-8"));
			System.out.println("CONNECT TO: "+ urlBuilder.toString());
			HttpPost post = new HttpPost(urlBuilder.toString());
					

			StringEntity se = new StringEntity(ids, "UTF-8");

			post.setEntity(se);

			se.setContentType("application/json");
			se.setContentEncoding("UTF-8");

			HttpResponse response = client.execute(post);
			StringBuilder dataString = new StringBuilder();
			if (response != null) {
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
					System.out.println(" unauthorized");
					message += " unauthorized";
					return null;
				}
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
					System.out.println(" forbidden");
					message += " forbidden";
				}
			} else {
				return null;
			}
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			System.out.println("200 OK");
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			 
			String line=reader.readLine();
			while (line != null) {
				dataString.append(line);
				line=reader.readLine();
			}
			reader.close();
			
			return dataString.toString();
		} catch (Exception e) {
			e.printStackTrace();
			message += e.toString();
			return null;
		}
	}

/**
 * Posts a prepared JSON string with the caller's own credentials to a single fixed path and
 * returns the body through readDataStream.
 */
public String syncWhenever(String jsonString,String user, String pass) {
		
	
		HttpClient client = getNewHttpClient();

		((DefaultHttpClient) client).getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
				new UsernamePasswordCredentials(user, pass));

		try {
			StringBuilder urlBuilder=new StringBuilder();
			
			urlBuilder.append(protocol);
			urlBuilder.append(serverurl); 
			urlBuilder.append(syncwhenever_url); 
			System.out.println("CONNECT TO: "+ urlBuilder.toString());
			HttpPost post = new HttpPost(urlBuilder.toString());
					

			StringEntity se = new StringEntity(jsonString, "UTF-8");

			post.setEntity(se);

			se.setContentType("application/json");
			se.setContentEncoding("UTF-8");
			post.addHeader(getGzipHeader());

			HttpResponse response = client.execute(post);
			InputStream data;
			StringBuilder dataString = new StringBuilder();
			if (response != null) {
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
					System.out.println(" unauthorized");
					message += " unauthorized";
					return null;
				}
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
					System.out.println(" forbidden");
					message += " forbidden";
				}
			} else {
				return null;
			}
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			System.out.println("200 OK");
			data = response.getEntity().getContent();
			String header = "";
			try {
				header = response.getEntity().getContentEncoding().getValue();
			} catch (Exception exc) {
			}
			dataString.append(readDataStream(data, header));
			System.out.println("DATASTRING: " + dataString);
			return dataString.toString();
		} catch (Exception e) {
			e.printStackTrace();
			message += e.toString();
			return null;
		}
	}

/**
 * Looks up stock by free text, URL-encoded as the last path segment. trim strips surrounding
 * whitespace, including the line break the gzip branch of readDataStream appends, so "A1\n" comes
 * back as "A1".
 */
public String getLagerByText(String text) {
	

	HttpClient client = getNewHttpClient();

	((DefaultHttpClient) client).getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
			new UsernamePasswordCredentials(username, password));

	try {
		StringBuilder urlBuilder=new StringBuilder();
		
		urlBuilder.append(protocol);
		urlBuilder.append(serverurl); 
		urlBuilder.append(getlagerbytext_url+"/"+URLEncoder.encode(text, "UTF-8"));
		System.out.println("CONNECT TO: "+ urlBuilder.toString());
		HttpGet get = new HttpGet(urlBuilder.toString());
				
		get.addHeader(getGzipHeader());

		HttpResponse response = client.execute(get);
		InputStream data;
		StringBuilder dataString = new StringBuilder();
		if (response != null) {
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
				System.out.println(" unauthorized");
				message += " unauthorized";
				return null;
			}
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
				System.out.println(" forbidden");
				message += " forbidden";
			}
		} else {
			return null;
		}
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			return null;
		}
		System.out.println("200 OK");
		
		data = response.getEntity().getContent();
		String header = "";
		try {
			header = response.getEntity().getContentEncoding().getValue();
		} catch (Exception exc) {
		}
		dataString.append(readDataStream(data, header));
		System.out.println("DATASTRING: " + dataString);
		return dataString.toString().trim();
	} catch (Exception e) {
		e.printStackTrace();
		message += e.toString();
		return null;
	}
}
	
	// reads the response body, unzipping it when the content encoding is gzip
	private String readDataStream(InputStream data,String header) {
		StringBuilder dataString = new StringBuilder(); 
		try {
			// Callers pass "" when the reply has no encoding header; null is also accepted and
			// treated the same way.
			if (header == null)
				header = "plain";
			
			// Any encoding value containing "gzip" is unzipped; every other value, including a
			// missing one, is read as plain UTF-8 text.
			if (header.contains("gzip")) {
				// The gzip text is read line by line and rewritten with println, so every line,
				// the last one included, ends with the platform line separator, whatever the
				// original line endings were.
				StringWriter responseBody = new StringWriter();
				PrintWriter responseWriter = new PrintWriter (responseBody);

				GZIPInputStream zippedInputStream = new GZIPInputStream(data);
				BufferedReader r = new BufferedReader(new InputStreamReader(zippedInputStream, "UTF-8"));
				String line = null;
				
				while ((line = r.readLine())!=null) {
					responseWriter.println(line);
				}
				System.out.println("------------GZIP----------------"); System.out.println("------------GZIP----------------");
				System.out.println("------------GZIP----------------");System.out.println("------------GZIP----------------");
				dataString.setLength(0);
				dataString.append(responseBody.toString());
			} else {
				// the body is UTF-8 text, read char by char
				InputStreamReader reader = new InputStreamReader(data, "UTF-8");
				// Reading char by char keeps the body exactly as sent, line breaks included.
				int readValue = reader.read();
				while (readValue > -1) {
					dataString.append((char) readValue);
					readValue = reader.read();
				}
				System.out.println("------------PLAIN----------------");System.out.println("------------PLAIN----------------");
				System.out.println("------------PLAIN----------------");System.out.println("------------PLAIN----------------");
			}
		}catch(Exception exc) {exc.printStackTrace(); dataString.setLength(0);}
		finally {
			// The stream is closed after both branches and after a failure; an exception from
			// close itself is ignored.
			try { data.close(); } catch (Exception exc) {}
		}
		// Never returns null: a failed read yields an empty string, never a partial one.
		return dataString.toString();
	}
    /**
     * Builds a new Accept-Encoding header whose value "gzip;q=0" marks gzip as not acceptable.
     * getList, getMaterialSize, getAuftrag, getRechnungen, syncWhenever and getLagerByText add it
     * to their requests. getElements returns null, so only the name and raw value are usable.
     */
    public Header getGzipHeader() {
    	return new Header() {

			@Override
			public String getName() {
				return "Accept-Encoding";
			}

			@Override
			public String getValue() {
				return "gzip;q=0";
			}

			@Override
			public HeaderElement[] getElements() throws ParseException {
				return null;
			}
    	};
    }
}
