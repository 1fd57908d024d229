package unnamed;

import android.content.Intent;

import com.evvonia.torrentium.MainActivity;
import com.evvonia.torrentium.R;

/**
 * Last welcome page: its button ends the welcome. "welcome" turns false and MainActivity decides
 * between the disclaimer and the library.
 */
public class WelcomeFourthFragment extends WelcomeFirstFragment {

    public static WelcomeFourthFragment newInstance() {
        return new WelcomeFourthFragment();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_welcome_4;
    }

    @Override
    protected void onNext() {
        TorrentiumUtils.setBooleanPreference("welcome", false, requireContext());
        startActivity(new Intent(requireActivity(), MainActivity.class));
        requireActivity().finish();
    }
}
