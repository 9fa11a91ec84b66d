package at.whenever.desktopkassa.model;

/**
 * Klasse welche einen Benutzer representiert
 */
public class User
{
	private String username;
	private String password;

	public String getUsername()
	{
		return username;
	}

	public String getPassword()
	{
		return password;
	}

	/**
	 * Loads one entry of the config value users in the form username:password.
	 */
	public void loadFromString(String text)
	{
		// Splits at the first ':', so "kasse:a:b" gives the password "a:b". Text without ':' makes
		// substring throw.
		int index = text.indexOf(':');
		username = text.substring(0, index);
		password = text.substring(index + 1);
	}

}
