package unnamed;

import com.evvonia.torrentium.R;

/**
 * Welcome page 2: its button moves the pager on.
 */
public class WelcomeSecondFragment extends WelcomeFirstFragment {

    public static WelcomeSecondFragment newInstance() {
        return new WelcomeSecondFragment();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_welcome_2;
    }
}
