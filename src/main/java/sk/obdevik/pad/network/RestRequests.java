/*
 * Serializes any object to JSON with Gson, puts it in a form field named "source" and posts it as
 * URL-encoded form data through one shared RestTemplate. The response body is converted to
 * responseType.
 */
package sk.obdevik.pad.network;

import com.google.gson.Gson;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class RestRequests {

    private static Gson gson = new Gson();
    private static RestTemplate restTemplate = new RestTemplate();

    public static <T, R> T post(R request, String url, Class<T> responseType) {
        String json = "";
        try {
            // If serialization fails, json stays "" and the request is still sent, with an empty
            // source field.
            json = gson.toJson(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();
        map.add("source", json);

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());

        HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<MultiValueMap<String, String>>(map,
                requestHeaders);

        // postForObject converts the response with the first registered converter that can read
        // responseType from the response's content type.
        return restTemplate.postForObject(url, entity, responseType);
    }
}
