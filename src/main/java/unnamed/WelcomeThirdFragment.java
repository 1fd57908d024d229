package unnamed;

import com.evvonia.torrentium.R;

/**
 * Welcome page 3: its button moves the pager on.
 */
public class WelcomeThirdFragment extends WelcomeFirstFragment {

    public static WelcomeThirdFragment newInstance() {
        return new WelcomeThirdFragment();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_welcome_3;
    }
}
