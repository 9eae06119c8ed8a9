/*
 * Model contract for the help center: loading settings, and searching by category and section IDs,
 * locale and labels, each answered through a callback.
 */
package zendesk.support.guide;

import java.util.List;

import uq.RealmModelBinding;

public interface HelpCenterMvp$Model {

    void getSettings(RealmModelBinding callback);

    void search(List<Long> categoryIds,
                List<Long> sectionIds,
                String locale,
                String[] labels,
                RealmModelBinding callback);
}
