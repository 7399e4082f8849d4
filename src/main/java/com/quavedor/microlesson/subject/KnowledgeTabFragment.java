/*
 * A tab host for one subject. It loads that subject's knowledge categories and gives each tab a
 * CourseFilterListFragment for the category's id, titled with the category's name. The subject id
 * reaches subjectId either from the arguments set by show, read in onCreate, or through
 * setSubjectId. doLoadCategories sends it with the knowledge list request.
 */
package com.quavedor.microlesson.subject;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.quavedor.microlesson.R;
import com.quavedor.microlesson.fragment.TabHostFragment;
import com.quavedor.microlesson.http.HttpClient;
import com.quavedor.microlesson.http.NetApi;
import com.quavedor.microlesson.http.bean.CommonProtocol;
import com.quavedor.microlesson.http.bean.Subject;
import com.quavedor.microlesson.util.JsonUtil;

public class KnowledgeTabFragment extends TabHostFragment<Subject> {

    private static final String ARGS_KEY_SUBJECT_ID = "subject_id";

    private String subjectId;

    /**
     * Replaces whatever is in the activity's fragment_container. commitAllowingStateLoss lets the
     * commit go through even after the activity's state has been saved, at the cost that it can be
     * lost if that state is restored.
     */
    public static void show(FragmentActivity activity, String subjectId) {
        Fragment fragment = new KnowledgeTabFragment();

        Bundle args = new Bundle();
        args.putString(ARGS_KEY_SUBJECT_ID, subjectId);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, "Show knowledge tab").commitAllowingStateLoss();
    }

    @Override
    protected void doLoadCategories(HttpClient.HttpCallback callback) {
        // Uses the subjectId field, assigned by setSubjectId or read from the arguments in onCreate.
        NetApi.getKnowledgeList(subjectId, 0, 50, callback);
    }

    @Override
    protected Subject[] transformData(CommonProtocol response) {
        // Returns null when the response info cannot be parsed.
        return JsonUtil.json2Bean(response.info, Subject[].class);
    }

    @Override
    protected Fragment getFragment(int position, Subject category) {
        return CourseFilterListFragment.newInstance(category.id);
    }

    @Override
    protected CharSequence getTabPageTitle(int position, Subject category) {
        return category.name;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before super.onCreate, so subjectId is already set when the
        // superclass's onCreate runs. A value from setSubjectId is overwritten only when the
        // arguments contain the key.
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARGS_KEY_SUBJECT_ID)) {
            subjectId = args.getString(ARGS_KEY_SUBJECT_ID);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Must be called before the categories are loaded to affect the request. Arguments holding the
     * subject id key replace this value in onCreate.
     */
    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }
}
