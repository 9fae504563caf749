/*
 * Turns the service's JSON list of GPS devices into GPSOdo_OldAPI models. The string overload logs
 * the raw text, parses it and hands the array to the JSONArray overload. That overload maps the
 * required fields of each object, then reads the optional gpsInfo block for the log function
 * setup. Last, it drops devices whose model matches a fixed set of names. Both overloads return
 * null, not an empty list, when there is no input or the array is empty.
 */
package miralin.com.miralin.OldOdoservicesAPI.DTO_OldAPI;

import android.util.Log;

import java.util.ArrayList;

import miralin.com.miralin.OldOdoservicesAPI.Models_OldApi.GPSOdo_OldAPI;

import org.json.JSONArray;
import org.json.JSONObject;

public class GPSOdoDTO_OldAPI {
    private static final String tag = GPSOdoDTO_OldAPI.class.getSimpleName();

    /**
     * A null or empty string returns null without parsing.
     */
    public static ArrayList<GPSOdo_OldAPI> ArrayListGPSOdoDTOAdaptor (String stringJson) throws Exception{
        JSONArray jArray =null;
        ArrayList<GPSOdo_OldAPI> gpsOdoList = null;
        if (stringJson != null && stringJson != "") {
            Log.i(tag, stringJson);
            jArray = new JSONArray(stringJson);
            Log.d(tag,"jArray a trouver " + (jArray.length())+ " Element(s)");
            gpsOdoList = ArrayListGPSOdoDTOAdaptor(jArray);


        }
        return gpsOdoList;
    }
    /**
     * Required keys are read with getInt, getLong and getString, so one missing key throws and
     * aborts the whole list. isPunch uses optBoolean and defaults to false.
     */
    public static ArrayList<GPSOdo_OldAPI> ArrayListGPSOdoDTOAdaptor (JSONArray jArray) throws Exception{
        ArrayList<GPSOdo_OldAPI> gpsOdoList = null;

        if (jArray.length() > 0){

            gpsOdoList = new ArrayList<>();
            for (int i = 0; i < jArray.length(); i++) {
                GPSOdo_OldAPI gpsOdo = new GPSOdo_OldAPI();
                JSONObject jObject = jArray.getJSONObject(i);
                gpsOdo.setIdVehicule(jObject.getInt("idVehicule"));
                gpsOdo.setIdGps(jObject.getInt("idGps"));
                jObject.getLong("unitId");
                gpsOdo.setUnitId(jObject.getLong("unitId"));
                gpsOdo.setImei(jObject.getLong("imei"));
                gpsOdo.setIsPunch(jObject.optBoolean("isPunch"));
                gpsOdo.setWaitingTime(jObject.getLong("waitingTime"));
                gpsOdo.setModel(jObject.getString("model"));
                    gpsOdo.setBrand(jObject.getString("brand"));
                gpsOdo.setIdContact(jObject.getInt("idContact"));
                try {
                    // gpsInfo is optional: a missing block or bad config is logged and leaves the
                    // function fields at the model defaults. When functionLogManager is anything
                    // but "NONE", functionLogConfig holds a JSON object encoded as text.
                    // Backslashes are stripped before parsing, so
                    // {\"function1\":\"A\",\"function2\":\"B\"} gives function1 "A" and function2
                    // "B".
                    JSONObject gpsInfoObject = jObject.getJSONObject("gpsInfo");

                    String logManager = gpsInfoObject.getString("functionLogManager");
                    gpsOdo.setFunctionLogManager(logManager);
                    if (!logManager.equals("NONE")){
                        Log.d(tag, "!logManager.equals(\"NONE\")");
                        String function1;
                        String function2;
                        String functionLogConfig= gpsInfoObject.getString("functionLogConfig");
                        functionLogConfig= functionLogConfig.replace("\\","");
                        JSONObject logObject= new JSONObject(functionLogConfig);

                        //function1
                        function1= logObject.getString("function1");

                        //function2
                        function2= logObject.getString("function2");

                        gpsOdo.setfunction1Config(function1);
                        gpsOdo.setfunction2Config(function2);
                    }

                }catch (Exception e){Log.e(tag,"Exception = "+ e.toString());}
                Log.d(tag,"gpsOdo.getfunction1Config() "+ gpsOdo.getfunction1Config());
                Log.d(tag,"gpsOdo.getfunction2Config() "+ gpsOdo.getfunction2Config());
                Log.d(tag,"gpsOdo.getFunctionLogManager() "+ gpsOdo.getFunctionLogManager());


                    // Repeats the gpsInfo steps above on the same object, writing the same fields
                    // from the same input.
                    try {
                        JSONObject gpsInfoObject = jObject.getJSONObject("gpsInfo");

                        String logManager = gpsInfoObject.getString("functionLogManager");
                        gpsOdo.setFunctionLogManager(logManager);
                        if (!logManager.equals("NONE")){
                            Log.d(tag, "!logManager.equals(\"NONE\")");
                            String function1;
                            String function2;
                            String functionLogConfig= gpsInfoObject.getString("functionLogConfig");
                            functionLogConfig= functionLogConfig.replace("\\","");
                            JSONObject logObject= new JSONObject(functionLogConfig);

                            //function1
                            function1= logObject.getString("function1");

                            //function2
                            function2= logObject.getString("function2");

                            gpsOdo.setfunction1Config(function1);
                            gpsOdo.setfunction2Config(function2);
                        }

                    }catch (Exception e){Log.e(tag,"Exception = "+ e.toString());}

                gpsOdoList.add(gpsOdo);


            }

        }
        if (gpsOdoList != null) {
            // Walks from the end so removing index i doesn't shift entries not yet checked.
            // Matching is exact and case-sensitive: "ODOCONNECT", "Odoconnect" and "ODO-911" are
            // removed, but "odoconnect" stays. If every device is removed, the result is an empty
            // list, not null.
            for(int i = gpsOdoList.size()-1; i>=0; i--){
                if (gpsOdoList.get(i).getModel().equals("ODOCONNECT") ||
                        gpsOdoList.get(i).getModel().equals("Odoconnect") ||
                        gpsOdoList.get(i).getModel().equals("ODOCONNECT") ||
                        gpsOdoList.get(i).getModel().equals("ODO-911") )
                gpsOdoList.remove(i);
            }
        }

        return gpsOdoList;

    }
}
