/*
 * Shows a screen with two buttons, each of which launches a creation screen: one opens
 * CreateEventActivity and the other opens CreateStatusActivity. onCreateView inflates the layout
 * and passes the new view to configureView, which finds both buttons and attaches their click
 * listeners. Nothing else is stored or restored.
 */
package com.valdetro.blent.main.create;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valdetro.blent.R;

public class CreateFragment extends Fragment {
    private Button buttonCreateEvent, buttonCreatePost;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create, container, false);
        configureView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Must run on the inflated view before it is returned, because the buttons are looked up
     * inside that view and not in the activity. Each listener builds an explicit Intent against
     * the hosting activity and starts it there.
     */
    private void configureView(View view){
        buttonCreateEvent = (Button)view.findViewById(R.id.button_create_event);
        buttonCreateEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CreateEventActivity.class);
                getActivity().startActivity(intent);
            }
        });
        buttonCreatePost = (Button)view.findViewById(R.id.button_create_status);
        buttonCreatePost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CreateStatusActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

}
