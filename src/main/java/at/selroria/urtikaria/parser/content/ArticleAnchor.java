package at.selroria.urtikaria.parser.content;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.activities.diary.DiaryListActivity;

public class ArticleAnchor extends AbsArticleContent {
    private static final String TAG = ArticleAnchor.class.getSimpleName();

    public static final String LINK_WEB = "http://";
    public static final String LINK_WEB_SECURE = "https://";
    public static final String LINK_EMAIL = "mailto:";
    public static final String LINK_CALL = "tel://";
    /**
     * Matched by equality only, so a reference with anything appended to this is not recognised
     * and ends up hidden.
     */
    public static final String LINK_DIARY = "content://urticaria/diary";

    private String reference;
    private String detail;

    public ArticleAnchor(Context context) {
        super(context);
    }

    /**
     * @param reference uri (url, email, call, diary)
     */
    public void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * @param detail optional text detail
     */
    public void setDetail(String detail) {
        this.detail = detail;
    }

    @Override
    public View getView() {
        View v = inflater.inflate(R.layout.article_anchor, null);
        v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        TextView textTitle = (TextView) v.findViewById(R.id.title);
        textTitle.setText(detail);
        // The diary check comes first and leaves the title in its default appearance.
        if (reference.equals(LINK_DIARY)) {
            // load diary table
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listeners read the reference field when clicked, not when the view is
                    // built, so a later setReference changes where an existing view leads.
                    Intent i = new Intent(context, DiaryListActivity.class);
                    context.startActivity(i);
                }
            });
        } else if (reference.startsWith(LINK_WEB) || reference.startsWith(LINK_WEB_SECURE)) {
            // open browser
            textTitle.setTextAppearance(context, R.style.Urticaria_TextAppearance_Medium_Link);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Failures to start the activity, such as no app handling the intent, are
                    // logged and the click does nothing.
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(reference));
                        context.startActivity(i);
                    } catch (Exception ex) {
                        Log.e(TAG, "Could not open link: " + ex.getMessage());
                    }
                }
            });
        } else if (reference.startsWith(LINK_CALL)) {
            // open phone app with pre-filled number
            textTitle.setTextAppearance(context, R.style.Urticaria_TextAppearance_Medium_Link);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent i = new Intent(Intent.ACTION_DIAL);
                        i.setData(Uri.parse("tel:" + reference.substring(LINK_CALL.length())));
                        context.startActivity(i);
                    } catch (Exception ex) {
                        Log.e(TAG, "Could not open phone intent: " + ex.getMessage());
                    }
                }
            });
        } else if (reference.startsWith(LINK_EMAIL)) {
            // open mail app with pre-filled email address
            textTitle.setTextAppearance(context, R.style.Urticaria_TextAppearance_Medium_Link);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The text after mailto: becomes the scheme-specific part, and the
                        // chooser, titled with the action_mailto string, lets the user pick the
                        // mail app.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                                Uri.fromParts("mailto", reference.substring(LINK_EMAIL.length()),
                                        null));
                        context.startActivity(
                                Intent.createChooser(emailIntent, context.getText(R.string.action_mailto)));
                    } catch (Exception ex) {
                        Log.e(TAG, "Could not open email intent: " + ex.getMessage());
                    }
                }
            });
        } else {
            // other types not implemented
            v.setVisibility(View.GONE);
        }

        return v;
    }
}
