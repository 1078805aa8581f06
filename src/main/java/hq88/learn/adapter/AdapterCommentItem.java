/*
 * Renders each MoodReply as one line of styled text: the user name in colour, then either the
 * content or "回复", the target name and the content. getView reuses rows through a Holder in the
 * view tag and builds the line with Html.fromHtml.
 */
package hq88.learn.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hq88.zhubao.R;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.MoodReply;

import java.util.List;

/**
 * 回复列表适配器
 */
public class AdapterCommentItem extends AdapterBase {

    public AdapterCommentItem(Context pContext, List<MoodReply> pList) {
        super(pContext, pList);
    }

    /**
     * Html.fromHtml(String) is the deprecated single-argument form, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder _Holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.listview_item_comment, null);

            _Holder = new Holder();
            _Holder.tv = (TextView) convertView.findViewById(R.id.tv_item_comment);
            convertView.setTag(_Holder);
        } else {
            _Holder = (Holder) convertView.getTag();
        }

        // A blank row is produced only for the last position when its username is the empty
        // string; getUsername must not be null here because equals is called on it.
        if ((((MoodReply) getList().get(position)).getUsername().equals("")) && (position == (getList().size() - 1))) {
            _Holder.tv.setText("");
        } else {
            MoodReply moodReply = (MoodReply) getList().get(position);
            // A null or empty back name gives "name:content"; otherwise the text is
            // "name回复back:content", with both names in #CA5B6B.
            if (moodReply.getBackTruename() == null || "".equals(moodReply.getBackTruename())) {
                _Holder.tv.setText(Html.fromHtml("<font color=#CA5B6B>" + moodReply.getUsername() + "</font>:" + moodReply.getContent()));
            } else {
                _Holder.tv.setText(Html.fromHtml("<font color=#CA5B6B>" + moodReply.getUsername() + "</font>回复<font color=#CA5B6B>"
                        + moodReply.getBackTruename() + "</font>:" + moodReply.getContent()));
            }
        }
        return convertView;

    }

    private class Holder {
        TextView tv;
    }
}
