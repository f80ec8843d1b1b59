/*
 * Turns a latitude/longitude pair into one readable address through the Google Geocoding web
 * service. fetchAddress sends a blocking HTTP GET, readStream joins the response body into a
 * string, and the JSON results are scanned for a preferred address. Network, protocol and JSON
 * exceptions are caught. The address gathered before the failure is returned, which is still empty
 * unless the first result was already read.
 */
package cynoria.bodyguard.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Geocoder {

	// Reads the whole stream; returns an empty string on a read error.
	private static String readStream(InputStream is) {
	    String storedChars = new String();
	    BufferedReader reader = new BufferedReader(
	    		new InputStreamReader(is));
	    boolean failed = false;
	    // readLine strips each line terminator and a single \n is appended, so \r\n endings come
	    // out as \n.
	    while (true) {
	        try {
	            String line = reader.readLine();
	            if (line != null) {
	                storedChars += line + "\n";
	            } else {
	                break;
	            }
	        } catch (IOException e) {
	            failed = true;
	            break;
	        }
	    }
	    try {
	        is.close();
	    } catch (IOException e) {}
	    // A partial read is dropped rather than returned; the empty string then makes the
	    // JSONObject constructor throw, and fetchAddress returns an empty address.
	    return failed ? "" : storedChars;
	}
		
	/*
	 * Returns the first street address found for the coordinates,
	 * else the address of the first result, or an empty string.
	 */
	public static String fetchAddress(String lat, String lng) {
		String address = "";
		// lat and lng are inserted verbatim without URL encoding, e.g. "40.4" and "-3.7" give
		// latlng=40.4,-3.7.
		String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng="
				+ lat + "," + lng + "&sensor=true";
		HttpClient httpClient = new DefaultHttpClient();
	    HttpGet request = new HttpGet(url);

	    HttpResponse response = null;
	    try {
	        // execute blocks the calling thread until the server answers or the request fails.
	        response = httpClient.execute(request);
	        HttpEntity entity = response.getEntity();
	        InputStream stream = entity.getContent();
	        String jsonString = readStream(stream);
	        JSONObject json = new JSONObject(jsonString);
	        String status = json.getString("status");
	        // Any other status, such as ZERO_RESULTS, leaves address empty.
	        if ("OK".equals(status)) {
	            JSONArray results = json.getJSONArray("results");
	            int i = 0;
	            boolean addressSet = false;
	            while (i < results.length()) {
	                JSONObject result = results.getJSONObject(i);
	                String currentAddress = result.getString("formatted_address");
	                // The first result's address is kept as a fallback in case no result has the
	                // street_address type.
	                if (i == 0) {
	                    address = currentAddress;
	                }
	                JSONArray types2 = result.getJSONArray("types");
	                int j = 0;
	                // For results typed [route] then [street_address], address first takes result
	                // 0's text, no match is found there, result 1 matches, and its address is
	                // returned.
	                while (j < types2.length()) {
	                    String type = types2.getString(j);
	                    if ("street_address".equals(type)) {
	                        addressSet = true;
	                        address = currentAddress;
	                        break;
	                    }
	                    j++;
	                }
	                // The inner break only leaves the type loop; this flag ends the result loop as
	                // well, so the earliest street address wins over later ones.
	                if (addressSet) {
	                    break;
	                }
	                i++;
	            }
	        }
	    } catch (ClientProtocolException e) {
	    } catch (IOException e) {
	    } catch (JSONException e) {
	    }
	    return address;
	}
}
