/*
 * Model contract for loading articles, either for one section or for lists of category and section
 * IDs, filtered by labels, each answered through a callback.
 */
package zendesk.support.guide;

import java.util.List;

import uq.RealmModelBinding;

import zendesk.support.SectionItem;

public interface HelpMvp$Model {

    void getArticlesForSection(SectionItem section, String[] labels, final RealmModelBinding callback);

    void getArticles(List<Long> categoryIds, List<Long> sectionIds, String[] labels, final RealmModelBinding callback);
}
