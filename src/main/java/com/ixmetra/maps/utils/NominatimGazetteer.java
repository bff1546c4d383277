package com.ixmetra.maps.utils;

import com.ixmetra.maps.poi.BasicPointOfInterest;
import com.ixmetra.maps.poi.Gazetteer;
import com.ixmetra.maps.poi.PointOfInterest;

import gov.nasa.worldwind.geom.LatLon;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Place-name search over HTTP. Each match becomes a point of interest with its display name under
 * the World Wind display-name key. No match gives an empty list; a failed request or an answer
 * that is not the expected JSON throws ServiceException.
 */
public class NominatimGazetteer implements Gazetteer {

    /**
     * The search address, a setting: the answer is [{"lat":..,"lon":..,"display_name":..}].
     */
    public static String url = "https://nominatim.openstreetmap.org/search";

    public List<PointOfInterest> findPlaces(String s) throws NoItemException, ServiceException {
        List<PointOfInterest> places = new ArrayList<PointOfInterest>();
        try {
            String answer = IOUtils.toString(new URL(url + "?q=" + URLEncoder.encode(s, "UTF-8") + "&format=json"), "UTF-8");
            JSONArray results = new JSONArray(answer);
            for (int i = 0; i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);
                PointOfInterest poi = new BasicPointOfInterest(LatLon.fromDegrees(result.getDouble("lat"), result.getDouble("lon")));
                poi.setValue("gov.nasa.worldwind.avkey.DisplayName", result.getString("display_name"));
                places.add(poi);
            }
        } catch (IOException e) {
            throw new ServiceException(e.toString());
        } catch (JSONException e) {
            throw new ServiceException(e.toString());
        }
        return places;
    }
}
