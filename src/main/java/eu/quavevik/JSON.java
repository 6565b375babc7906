package eu.quavevik;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A parsed JSON value. Android's org.json does the parsing and the writing.
 */
public class JSON {

    Object value = null;

    private JSON(){}

    /**
     * Text that is no JSON gives an empty value, whose keys and stringValue are null.
     */
    public JSON(String text){
        try{
            value = new JSONTokener(text).nextValue();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public static JSON create(Object value){
        JSON json = new JSON();
        json.value = value;
        return json;
    }

    /**
     * An object from key and value pairs, e.g. dic("0","a.jpg","1","b.jpg").
     */
    public static JSONObject dic(String... keys_and_values){
        JSONObject object = new JSONObject();
        try{
            for(int i = 0;i+1<keys_and_values.length;i+=2){
                object.put(keys_and_values[i],keys_and_values[i+1]);
            }
        }catch (JSONException e){
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    public JSON key(String name){
        if(value instanceof JSONObject){
            return create(((JSONObject) value).opt(name));
        }
        return create(null);
    }

    public String stringValue(){
        if(value==null || value==JSONObject.NULL){
            return null;
        }
        return value.toString();
    }

    @Override
    public String toString(){
        return value==null ? "null" : value.toString();
    }
}
