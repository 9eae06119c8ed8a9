/*
 * Presenter contract for the help center screen, covering setup with configuration and pages, the
 * view lifecycle, search submission, retryable errors and menu-item visibility.
 */
package zendesk.support.guide;

import java.util.List;

import ov.Page;

import zendesk.core.RetryAction;

public interface HelpCenterMvp$Presenter {

    void init(HelpCenterConfiguration helpCenterConfiguration, List<Page> pages);

    void onErrorWithRetry(HelpCenterMvp$ErrorType errorType, RetryAction action);

    void onLoad();

    void onPause();

    /**
     * The view is handed over on resume, not at init.
     */
    void onResume(HelpCenterMvp$View myView);

    boolean shouldShowConversationsMenuItem();

    boolean shouldShowSearchMenuItem();

    void onSearchSubmit(String query);
}
