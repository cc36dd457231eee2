/*
 * Fetches sales table rows from the cloud on a background thread and hands them to a listener on
 * the UI thread. The background step first uploads untreated sales data, then requests rows for
 * the register code, data type and date range, and turns each returned JSON object into a row of
 * the same type as the prototype. Results pass through fields set in doInBackground and read in
 * onPostExecute, which calls exactly one listener method. As an AsyncTask, each instance is
 * executed once and needs a Context as its first parameter.
 */
package jp.co.dradania.exconnect.salestable.request;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradania.exconnect.connectlibrary.CloudReceiveSalesData;
import jp.co.dradania.exconnect.connectlibrary.DataConnectError;
import jp.co.dradania.exconnect.connectlibrary.ExResult;
import jp.co.dradania.exconnect.connectlibrary.UploadDataService;
import jp.co.dradania.exconnect.diary.util.CommonUtils;
import jp.co.dradania.exconnect.salestable.data.AbstractTableData;
import jp.co.dradania.exconnect.salestable.data.Clerk;
import jp.co.dradania.exconnect.salestable.data.ClerkForeign;
import jp.co.dradania.exconnect.salestable.data.DealKey;
import jp.co.dradania.exconnect.salestable.data.Department;
import jp.co.dradania.exconnect.salestable.data.FixSummary;
import jp.co.dradania.exconnect.salestable.data.Group;
import jp.co.dradania.exconnect.salestable.data.Plu;
import jp.co.dradania.exconnect.salestable.data.TimeGroup;
import jp.co.dradania.exconnect.salestable.data.TimeGroupEY240JP;

public class GetCloudReceiveSalesDataRequestForSalesSummary extends AsyncTask<Context, Void, Void> {

    private final static String LOG_TAG = GetCloudReceiveSalesDataRequestForSalesSummary.class.getSimpleName();

    private String mRegcode, mStartDate, mEndDate;
    private int mDatatype;
    /**
     * Only the runtime type of this prototype matters: getInstance checks it to pick which factory
     * builds each row.
     */
    private AbstractTableData mAbstractData;

    private GetCloudReceiveSalesDataListener mListener;
    private List<AbstractTableData> mAbstractTableData;
    private DataConnectError mError;
    /**
     * Set when parsing rows throws NumberFormatException; other exceptions are not caught here.
     */
    private Exception mInternalException;

    public GetCloudReceiveSalesDataRequestForSalesSummary(String regcode, String start, String end, int datatype, AbstractTableData abstractData, GetCloudReceiveSalesDataListener listener) {
        mRegcode = regcode;
        mStartDate = start;
        mEndDate = end;
        mDatatype = datatype;
        mAbstractData = abstractData;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Context... params) {
        // Ensure the cloud service stores all untreated sales data before the request.
        new UploadDataService(params[0]).uploadCloudServiceUntreatedSalesData(mRegcode);

        CloudReceiveSalesData request = new CloudReceiveSalesData(params[0]);
        JSONArray jsonResult = null;

        Log.d(LOG_TAG, "regcode:" + mRegcode);
        Log.d(LOG_TAG, "datatype:" + mDatatype);
        Log.d(LOG_TAG, "startdate:" + mStartDate);
        Log.d(LOG_TAG, "enddate:" + mEndDate);

        // SUCCESS keeps the JSON array. ERROR stores the error and returns before parsing. Any
        // other result leaves jsonResult null, which parsing turns into an empty list, so the
        // listener still gets onSuccess.
        ExResult result = request.sendRequest(mRegcode, mDatatype, mStartDate, mEndDate);
        switch (result) {
            case SUCCESS:
                jsonResult = request.getJsonResult();
                Log.d("jsondata", jsonResult.toJSONString());
                break;
            case ERROR:
                mError = request.getErrorResult();
                return null;
            default:
                break;
        }

        try {
            // If parsing fails, mAbstractTableData stays null, but onPostExecute reports the
            // exception before it would use the list.
            mAbstractTableData = getSalesDataFromJSONArray(jsonResult);
        } catch (NumberFormatException e) {
            mInternalException = e;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // A connection error is checked first. It cannot occur together with an internal
        // exception, because the ERROR path returns before parsing.
        if (!CommonUtils.isNull(mError)) {
            mListener.onFailed(mError);
            return;
        }
        if (!CommonUtils.isNull(mInternalException)) {
            mListener.onInternalFailed(mInternalException);
            return;
        }
        // The list is never null here; it is empty when the cloud returned no rows or none matched
        // the prototype type.
        mListener.onSuccess(mAbstractTableData);
    }

    // Builds a row of the same table type as the prototype passed to the constructor.
    private AbstractTableData getInstance(JSONObject json) {
        // The first matching branch wins, so a prototype that is an instance of more than one
        // listed type is built by the earlier factory. A null prototype or an unlisted type falls
        // through to null.
        if (mAbstractData instanceof FixSummary) {
            return FixSummary.of(json);
        } else if (mAbstractData instanceof Department) {
            return Department.of(json);
        } else if (mAbstractData instanceof DealKey) {
            return DealKey.of(json);
        } else if (mAbstractData instanceof Clerk) {
            return Clerk.of(json);
        } else if (mAbstractData instanceof ClerkForeign) {
            return ClerkForeign.of(json);
        } else if (mAbstractData instanceof Plu) {
            return Plu.of(json);
        } else if (mAbstractData instanceof Group) {
            return Group.of(json);
        } else if (mAbstractData instanceof TimeGroup) {
            return TimeGroup.of(json);
        } else if (mAbstractData instanceof TimeGroupEY240JP) {
            return TimeGroupEY240JP.of(json);
        }
        return null;
    }

    private List<AbstractTableData> getSalesDataFromJSONArray(JSONArray json) throws NumberFormatException {
        List<AbstractTableData> list = new ArrayList<>();
        if (CommonUtils.isNull(json) || json.size() == 0) {
            return list;
        }
        // Each element is cast to JSONObject. Rows for which getInstance returns null are dropped,
        // so an unlisted prototype type yields an empty list instead of null entries.
        for (Object o : json) {
            AbstractTableData fs = getInstance((JSONObject) o);
            if (fs != null) {
                list.add(fs);
            }
        }
        return list;
    }

    /**
     * One of these methods is called per run, on the UI thread from onPostExecute. onFailed
     * carries the service's error, and onInternalFailed carries a parse failure.
     */
    public interface GetCloudReceiveSalesDataListener {
        void onSuccess(List<AbstractTableData> list);

        void onFailed(DataConnectError error);

        void onInternalFailed(Exception e);
    }
}
