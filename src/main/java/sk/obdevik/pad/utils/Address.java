/*
 * Turns a geocoding response, whose first result holds an address_components array, into country,
 * locality, sublocality, postal code, street and three administrative-area levels, keeping short
 * and long names where the response gives both. The JSONObject constructor fills the fields
 * through fromGoogleJson, and toJSON writes them back out in a nested shape of its own. Fields the
 * response lacked stay null, and the no-argument constructor leaves every field null.
 */
package sk.obdevik.pad.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Address
{
	private String countryShort;
	private	String countryLong;
	private	String localityShort;
	private	String localityLong;
	private String sublocalityShort;
	private String sublocalityLong;
	private String zip;
	private String streetNumber;
	private String street;
	private String administrative3Short;
	private String administrative3Long;
	private String administrative2Short;
	private String administrative2Long;
	private String administrative1Short;
	private String administrative1Long;

	public String getLocalityLong()
	{
		return localityLong;
	}

	public String getCountryLong()
	{
		return countryLong;
	}

	public String getStreet()
	{
		return street;
	}


	public Address()
    {

    }

	/**
	 * Throws JSONException when results is missing or empty, or when a matched component lacks
	 * long_name or, for paired fields, short_name.
	 */
	public Address(JSONObject j) throws JSONException
	{
		fromGoogleJson(j);
	}

	public JSONObject toJSON() throws JSONException
	{
		// org.json drops a key whose value is null, so an address with no sublocality yields
		// "subLocality": {} rather than null names.
		return new JSONObject()
				.put("country", new JSONObject()
						.put("longName", countryLong)
						.put("shortName", countryShort))
				.put("locality", new JSONObject()
						.put("longName", localityLong)
						.put("shortName", localityShort)
						.put("zip", zip))
				.put("subLocality", new JSONObject()
						.put("longName", sublocalityLong)
						.put("shortName", sublocalityShort))
				.put("street", new JSONObject()
						.put("name", street)
						.put("number", streetNumber))
				.put("administrative1", new JSONObject()
						.put("longName", administrative1Long)
						.put("shortName", administrative1Short))
				.put("administrative2", new JSONObject()
						.put("longName", administrative2Long)
						.put("shortName", administrative2Short))
				.put("administrative3", new JSONObject()
						.put("longName", administrative3Long)
						.put("shortName", administrative3Short));
	}

	private void fromGoogleJson(JSONObject j) throws JSONException
	{
		// Only the first result is read; any further results are ignored.
		JSONArray addr = j.getJSONArray("results").getJSONObject(0).getJSONArray("address_components");
		for(int i = 0; i < addr.length(); i++)
		{
			JSONObject o = addr.getJSONObject(i);
			// The types array is matched as its JSON text, for example ["route"], so indexOf finds
			// substrings and any hit is at index 1 or later; locality and postal_code are matched with
			// their quotes, so sublocality and postal_code_suffix do not count as them.
			String types = o.getJSONArray("types").toString();

			// The tests run in this order, so a component whose types match several of them fills
			// only the first matching group. When two components match the same test, the later
			// one's values remain.
			if(types.indexOf("street_number") > 0)
			{
				// Street number, street and postal code keep only long_name; there are no short
				// fields for them.
				streetNumber = o.getString("long_name");
			}
			else if(types.indexOf("route") > 0)
			{
				street = o.getString("long_name");
			}
			else if(types.indexOf("\"locality\"") > 0)
			{
				localityShort = o.getString("short_name");
				localityLong = o.getString("long_name");
			}
			else if(types.indexOf("administrative_area_level_3") > 0)
			{
				administrative3Short = o.getString("short_name");
				administrative3Long = o.getString("long_name");
			}
			else if(types.indexOf("administrative_area_level_2") > 0)
			{
				administrative2Short = o.getString("short_name");
				administrative2Long = o.getString("long_name");
			}
			else if(types.indexOf("administrative_area_level_1") > 0)
			{
				administrative1Short = o.getString("short_name");
				administrative1Long = o.getString("long_name");
			}
			else if(types.indexOf("country") > 0)
			{
				countryShort = o.getString("short_name");
				countryLong = o.getString("long_name");
			}
			else if(types.indexOf("\"postal_code\"") > 0)
			{
				zip = o.getString("long_name");
			}
			else if(types.indexOf("sublocality") > 0)
			{
				sublocalityShort = o.getString("short_name");
				sublocalityLong = o.getString("long_name");
			}
		}
	}
}
