package unnamed;

/**
 * Implemented by the welcome screen, so its pages can move the pager on.
 */
public interface WelcomeNavigation {
    void goToNextPage();
}
