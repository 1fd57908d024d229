package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evvonia.torrentium.R;

/**
 * First welcome page. Its button moves the host's pager to the next page; the other pages extend
 * this one with their own layout.
 */
public class WelcomeFirstFragment extends Fragment {

    public static WelcomeFirstFragment newInstance() {
        return new WelcomeFirstFragment();
    }

    protected int getLayout() {
        return R.layout.fragment_welcome_1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);
        view.findViewById(R.id.welcomeNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNext();
            }
        });
        return view;
    }

    protected void onNext() {
        ((WelcomeNavigation) requireActivity()).goToNextPage();
    }
}
