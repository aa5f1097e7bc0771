package com.lorrera.bluecollar.recruit.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorrera.bluecollar.recruit.R;

public class ResumeFragment extends Fragment {

    /**
     * Opened from a job (MainActivity extras job_id, job_name, state_name, state_code), the page
     * shows which job and state its resumes belong to.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.enp_fragment_resume, container, false);
        Bundle args = getArguments();
        if (args != null) {
            view.setText(args.getString("job_name") + " · " + args.getString("state_name"));
        }
        return view;
    }
}
