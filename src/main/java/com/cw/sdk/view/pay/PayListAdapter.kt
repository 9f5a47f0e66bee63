/*
 * Fills a RecyclerView with one icon row per PayWayItem and forwards row taps to an optional
 * ItemClickListener. Glide loads each row's icon from the item's icon field. A bundled drawable
 * picked by item id serves as both the placeholder and the error image. A null list counts as
 * empty, and setItems replaces the list and redraws every row.
 */
package com.cw.sdk.view.pay

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cw.sdk.R
import com.cw.sdk.pay.bean.PayWayItem

class PayListAdapter(private val context: Context?, private var payWayItems: MutableList<PayWayItem>?):
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var itemClickListener: ItemClickListener? = null
    interface ItemClickListener {
        fun onItemClick(view: View, position: Int)
    }
    inner class ItemViewHolder(view: View): RecyclerView.ViewHolder(view){
        val iconView: ImageView?
        init {
            iconView = view.findViewById(R.id.image_pay_list)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because every holder comes from createItemHolder, which ignores viewType.
        bindItem(holder as ItemViewHolder, position)
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so bindItem is never asked for a position in it.
        return payWayItems?.size ?: 0
    }


    fun createItemHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_pay_list, parent, false)
        return ItemViewHolder(view)
    }

    fun bindItem(holder: ItemViewHolder, position: Int) {
        // payWayItem is null only when the list is null; getIconRes then falls through to its
        // default drawable.
        val payWayItem = payWayItems?.get(position)
        // Without a context no image request is made, and a recycled row keeps whatever icon it
        // showed before.
        if (context != null) {
            holder.iconView?.let {
                val options = RequestOptions()
                    .placeholder(getIconRes(payWayItem?.id))
                    .error(getIconRes(payWayItem?.id))
                Glide.with(context).load(payWayItem?.icon).apply(options).into(it)
            }
        }

        holder.itemView.setOnClickListener{
            // position is captured when the row is bound, so the index reported is the one the row
            // had at its last bind.
            this.itemClickListener?.onItemClick(holder.itemView, position)
        }
    }

    /**
     * Maps an item id string to a bundled drawable. Several ids share one drawable: "6", "9" and
     * "58" all give pay_credit_cards, and "1" and "8" both give pay_google. Any unlisted id, or
     * null, gives ic_cvc.
     */
    private fun getIconRes(id:String?) : Int{
        when(id){
            "1" ->{
                return R.drawable.pay_google
            }
            "3" ->{
                return R.drawable.pay_mol_normal
            }
            "10" ->{
                return R.drawable.pay_one_store
            }
            "5" ->{
                return R.drawable.pay_paypal
            }
            "6" ->{
                return R.drawable.pay_credit_cards
            }
            "8" ->{
                return R.drawable.pay_google
            }
            "9" ->{
                return R.drawable.pay_credit_cards
            }
            "51" ->{
                return R.drawable.pay_tmoney
            }
            "52" ->{
                return R.drawable.pay_teencash
            }
            "53" ->{
                return R.drawable.pay_cashbee
            }
            "54" ->{
                return R.drawable.pay_happy_voucher
            }
            "55" ->{
                return R.drawable.pay_book_gift_voucher
            }
            "56" ->{
                return R.drawable.pay_mint
            }
            "57" ->{
                return R.drawable.pay_culture_voucher
            }
            "58" ->{
                return R.drawable.pay_credit_cards
            }
            "59" ->{
                return R.drawable.pay_mobiamo
            }
            else ->{
                return R.drawable.ic_cvc
            }
        }
    }

    fun setItems(items:MutableList<PayWayItem>){
        payWayItems = items
        // Every row is redrawn because no per-item change is computed.
        notifyDataSetChanged()
    }

    public fun setItemClickListener(listener: ItemClickListener){
        this.itemClickListener = listener
    }
}
