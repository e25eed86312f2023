/*
 * Configures the shared result list for the UCT: its strings, its test and result screens, and its
 * provider query.
 */
package at.selroria.urtikaria.activities.uct;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.activities.ResultListActivity;
import at.selroria.urtikaria.db.contracts.UctContract;
import at.selroria.urtikaria.db.provider.UrticariaProvider;

/**
 * Lists the saved UCT results; the header button starts a new test.
 */
public class UctListActivity extends ResultListActivity {

    public UctListActivity() {
        // The four header strings must stay in title, detail, section, button order, since the
        // base class reads them by index 0 to 3.
        super(R.string.title_uct, new int[]{R.string.label_uct_list_title, R.string.label_uct_list_detail,
                        R.string.label_uct_list_section, R.string.label_uct_list_begin},
                UctActivity.class, UctResultActivity.class, UctResultActivity.RESULT_ID,
                UrticariaProvider.URI_UCT, UctContract.PROJECTION_LIST, UctContract.SORT_BY_DATETIME);
    }
}
