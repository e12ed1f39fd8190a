package com.jalridor.pos.vendingmachine.mpl;

import android.content.Context;

import com.jalridor.pos.common.APIService;
import com.jalridor.pos.common.CommonUtils;
import com.jalridor.pos.common.SessionManager;
import com.jalridor.pos.vendingmachine.bean.MatterTagResponse;
import com.jalridor.pos.vendingmachine.bean.TodoWeekRequest;
import com.jalridor.pos.vendingmachine.bean.TodoWeekResponse;
import com.jalridor.pos.vendingmachine.interfaces.TodoWeekCalendar;

import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ToDoWeeklyCalendarImpl {


    private Context mContext;
    private TodoWeekCalendar mCallack;
    private APIService restService;
    private String endpoint, sessionId;
    private SessionManager session;
    private MatterTagResponse.MatterTag currentTag;
    private String date_type;
    private String data_show_type;

    public ToDoWeeklyCalendarImpl(TodoWeekCalendar todoWeekCalendarCallbacks,Context mcontext,MatterTagResponse.MatterTag currentTag,String data_show_type,String date_type) {
        this.mCallack = todoWeekCalendarCallbacks;
        this.mContext = mcontext;
        this.currentTag=currentTag;
        this.data_show_type=data_show_type;
        this.date_type=date_type;
        // Setup errors are swallowed, which leaves restService and sessionId null; a later
        // getEvents then throws when the request is built, and the caller must handle that.
        try {
            initService();
        } catch (Exception e) {
        }
    }

    private void initService() {

        restService = CommonUtils.getAPIService();
        session = SessionManager.getInstance(mContext);
        HashMap<String, String> userInfo = session.getUserDetails();
        // The session id from the stored user details, sent with every request.
        sessionId = userInfo.get("session_id");
    }

    public void getEvents(int weekStartTimestamp) {
        // The range is inclusive, the start day plus six: a week starting 2 March gives date_from
        // for 2 March and date_to for 8 March. YYYY is Joda's year-of-era, the same as the
        // calendar year for AD dates.
        DateTime date = new DateTime(weekStartTimestamp * 1000L, DateTimeZone.getDefault());
        String dateFrom = date.toString("YYYY-MM-dd");
        String dateTo = date.plusDays(6).toString("YYYY-MM-dd");
        getTodoWeekCalendar(dateFrom, dateTo);
    }

    private void getTodoWeekCalendar(String fromDate, String toDate) {
        TodoWeekRequest request = new TodoWeekRequest();
        request.search_type = "calendar";
        // Without a tag, tagid stays unset and the query is not narrowed by tag.
        if(currentTag!=null)
        {
            request.tagid = currentTag.keywordtagid;

        }
        // A limit of 10000 asks for the whole week in one response; nothing here pages through
        // results.
        request.itemsLimit = "10000";
        request.date_from = fromDate;
        request.date_to = toDate;
        request.date_type = date_type;
        request.group_type = data_show_type;
        Call<TodoWeekResponse> call = restService.getDocTodoList_week(sessionId, request);
        call.enqueue(new Callback<TodoWeekResponse>() {
            @Override
            public void onResponse(Call<TodoWeekResponse> call, Response<TodoWeekResponse> response) {
                // body() is null for a non-success HTTP status, so the fragment shows that the
                // same way as onFailure.
                TodoWeekResponse todoWeekResponse = response.body();
                mCallack.updateTodoWeekCalendar(todoWeekResponse);
            }

            @Override
            public void onFailure(Call<TodoWeekResponse> call, Throwable t) {
                mCallack.updateTodoWeekCalendar(null);
            }
        });
    }
}
