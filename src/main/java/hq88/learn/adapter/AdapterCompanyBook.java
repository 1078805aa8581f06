/*
 * Lists ModelComanyAddressItem entries as contact rows with a name, a job name, a sex icon, and
 * either a round user avatar or a fixed image. The constructor sets up image options with a
 * default head drawable, RGB_565 decoding and a 300 ms fade. getView inflates from the stored
 * Context, caches child views in a static ViewHolder and loads avatars through the base class's
 * myImageLoader. Rows read the base class's mList by position.
 */
package hq88.learn.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hq88.zhubao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.ModelComanyAddressItem;
import hq88.learn.utility.StringUtils;
import hq88.learn.view.CircleImageView;

import java.util.List;

public class AdapterCompanyBook extends AdapterBase {
    /**
     * Kept for LayoutInflater.from in getView.
     */
    private Context mContext;
    private DisplayImageOptions options;

    public AdapterCompanyBook(Context mContext, List<ModelComanyAddressItem> list) {
        super(mContext, list);
        this.mContext=mContext;
        
        // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, halving avatar memory;
        // resetViewBeforeLoading clears a recycled view before its new image arrives.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.dongtai_head_nan)
                .showImageOnFail(R.drawable.dongtai_head_nan).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true).displayer(new FadeInBitmapDisplayer(300)).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_company_book, null);
            viewHolder.iv_item_company_img =(ImageView) convertView.findViewById(R.id.iv_item_company_img);
            viewHolder.iv_company_userhead=(CircleImageView) convertView.findViewById(R.id.iv_company_userhead);
            viewHolder.tv_company_name=(TextView) convertView.findViewById(R.id.tv_company_name);
            viewHolder.iv_item_company_sex=(ImageView) convertView.findViewById(R.id.iv_item_company_sex);
            viewHolder.tv_company_job_name=(TextView) convertView.findViewById(R.id.tv_company_job_name);
            viewHolder.view2 =convertView.findViewById(R.id.view2);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ModelComanyAddressItem mContent = (ModelComanyAddressItem) mList.get(position);
        // When StringUtils.isEmail returns false for getIsUser and the value equals "1", the row
        // shows the avatar and view2 and loads getImagePath. Every other row shows the fixed image
        // and hides view2.
        if(!StringUtils.isEmail(mContent.getIsUser()) && mContent.getIsUser().equals("1")){
            viewHolder.iv_item_company_img.setVisibility(View.GONE);
            viewHolder.iv_company_userhead.setVisibility(View.VISIBLE);
            viewHolder.view2.setVisibility(View.VISIBLE);
            myImageLoader.displayImage(mContent.getImagePath(), viewHolder.iv_company_userhead, options);
        }else{
            viewHolder.view2.setVisibility(View.GONE);
            viewHolder.iv_item_company_img.setVisibility(View.VISIBLE);
            viewHolder.iv_company_userhead.setVisibility(View.GONE);
        }
        String sex = mContent.getSex();
        // When isEmail is true for sex, nothing is set, so the icon keeps whatever visibility and
        // background the recycled view last had; "1" picks boy, "2" picks girl, and any other
        // value hides the icon.
        if(StringUtils.isEmail(sex)){
            
        }else if(sex.equals("1")){
            viewHolder.iv_item_company_sex.setBackgroundResource(R.drawable.boy);
            viewHolder.iv_item_company_sex.setVisibility(View.VISIBLE);
        }else if(sex.equals("2")){
            viewHolder.iv_item_company_sex.setBackgroundResource(R.drawable.girl);
            viewHolder.iv_item_company_sex.setVisibility(View.VISIBLE);
        }else{
            viewHolder.iv_item_company_sex.setVisibility(View.GONE);
        }
        viewHolder.tv_company_name.setText(mContent.getDUname());
        viewHolder.tv_company_job_name.setText(mContent.getJobName());
        return convertView;
    }

    /**
     * Static so it holds no reference to the adapter.
     */
    static class ViewHolder {
        CircleImageView iv_company_userhead;
        ImageView iv_item_company_img;
        ImageView iv_item_company_sex;
        TextView  tv_company_name;
        TextView  tv_company_job_name;
        View view2;
    }
}
