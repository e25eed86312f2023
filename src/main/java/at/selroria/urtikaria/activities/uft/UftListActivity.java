/*
 * Configures the shared result list for the UFT: its strings, its test and result screens, and its
 * provider query.
 */
package at.selroria.urtikaria.activities.uft;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.activities.ResultListActivity;
import at.selroria.urtikaria.db.contracts.UftContract;
import at.selroria.urtikaria.db.provider.UrticariaProvider;

/**
 * Lists the saved UFT results; the header button starts a new test.
 */
public class UftListActivity extends ResultListActivity {

	public UftListActivity() {
		// RESULT_ID is the extra key under which a clicked row's id reaches UftResultActivity. The
		// query must return "_id" and "datetime".
		super(R.string.title_uft, new int[]{R.string.label_uft_list_title, R.string.label_uft_list_detail,
						R.string.label_uft_list_section, R.string.label_uft_list_begin},
				UftActivity.class, UftResultActivity.class, UftResultActivity.RESULT_ID,
				UrticariaProvider.URI_UFT, UftContract.PROJECTION_LIST, UftContract.SORT_BY_DATETIME);
	}
}
