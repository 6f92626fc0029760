/*
 * Notification inbox. Once the view exists, it attaches an adapter to an empty list, requests the
 * notifications and rebuilds that same list in place from the reply's data array. The adapter
 * holds the list instance, so clearing and refilling it and then calling notifyDataSetChanged is
 * what updates the screen.
 */
package com.quarato.topup.ui.home.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarato.topup.ui.home.adapters.NotificationAdapter;
import com.quarato.topup.ui.home.model.NotificationModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.NetworkHelper;
import unnamed.R;

public class InboxFragment extends Fragment implements NetworkHelper.NetworkService {
    /* Helper */
    private NetworkHelper appHelper;

    private RecyclerView recyclerView;
    private List<NotificationModel> list;
    private NotificationAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inbox, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        appHelper = new NetworkHelper(requireContext().getApplicationContext());
        recyclerView = view.findViewById(R.id.notificationRecycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        list = new ArrayList<>();

        // The adapter is given the list itself, so later updates must change that list rather than
        // replace it.
        adapter = new NotificationAdapter(getContext(), list);
        recyclerView.setAdapter(adapter);

        fetchNotifications();
    }

    private void fetchNotifications() {
        appHelper.request("getNotifications", this);
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        Log.d("@@@NotificationApi", jsonObject.toString());
        try {
            if (jsonObject.optBoolean("success", false)) {
                // getJSONArray throws when data is missing, before the list is cleared, so the old
                // items stay. A failure partway through the loop leaves a partial list and skips
                // the notify call.
                JSONArray dataArray = jsonObject.getJSONArray("data");
                list.clear();

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject itemObj = dataArray.getJSONObject(i);

                    // An absent id or user id defaults to 0, an absent type to PROMOTION, and
                    // absent flags to false.
                    int id = itemObj.optInt("id");
                    int userId = itemObj.optInt("user_id");
                    String title = itemObj.optString("title", "");
                    String body = itemObj.optString("body", "");
                    // A missing or JSON null image_url yields null rather than a string.
                    String imageUrl = itemObj.isNull("image_url") ? null : itemObj.optString("image_url");
                    String type = itemObj.optString("type", "PROMOTION");
                    boolean isRead = itemObj.optBoolean("is_read", false);
                    boolean isPinned = itemObj.optBoolean("is_pinned", false);
                    String sentAt = itemObj.optString("sent_at", "");

                    list.add(new NotificationModel(id, userId, title, body, imageUrl, type, isRead, isPinned, sentAt));
                }
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e("@@@NotificationParse", "Error parsing server data", e);
        }
    }

    @Override
    public void onError(String message, int statusCode, String errorBody) {
        Log.e("@@@NotificationError", "Status Code: " + statusCode + " Error: " + message);
        // Skipped when the fragment is no longer attached, because the error can arrive after
        // detachment.
        if (getContext() != null) {
            Toast.makeText(getContext(), "নোটিফিকেশন লোড করা যা\u09dfনি", Toast.LENGTH_SHORT).show();
        }
    }
}
