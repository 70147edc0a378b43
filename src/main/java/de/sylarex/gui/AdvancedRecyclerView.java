package de.sylarex.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import de.sylarex.res.R;
import de.sylarex.util.DensityUtil;
import de.sylarex.util.StringHelper;
import de.sylarex.util.ViewHelper;
import de.sylarex.widget.SimpleViewElementAdapter;

// ############################################################################################################

/**
 * An advanced {@link RecyclerView} which implements section letter draw across the recycler view.
 */

public class AdvancedRecyclerView extends RecyclerView {
    // private constants
    private static final String logTag = AdvancedRecyclerView.class.getSimpleName();

    // colors
    private int colorBigLetterRect = 0x33888888;
    private int colorSmallLetterRect = 0x33FFFFFF;
    private int colorBigLetter = Color.BLACK;
    private int colorSmallLetter = Color.BLACK;

    // text sizes
    private float textSizeSmall = 20;
    /**
     * readAttributes replaces both sizes with the attribute value or with 14 dp and 64 dp. These
     * numbers remain only if reading an earlier attribute fails first.
     */
    private float textSizeBig = 80;

    // drawing helpers
    private Paint bigLetterRectPaint;
    private Paint sectionBarPaint;
    /**
     * sectionBarLeft and sectionHeight are only computed in SectionDecoration.onDrawOver and stay
     * 0 until it has drawn once with sections. onTouchEvent reads both.
     */
    private float sectionBarWidth;
    private float sectionBarLeft;
    /**
     * A touch before the first draw divides by 0. A positive y becomes +Infinity, casts to
     * Integer.MAX_VALUE and is clamped to the last section.
     */
    private float sectionHeight;
    private Paint bigLetterPaint;
    /**
     * Distance from the text baseline to the vertical middle of the glyphs, set in readAttributes.
     * It is negative, since the text bounds lie above the baseline.
     */
    private float bigLetterBaseline = 0;
    private Paint smallLetterPaint;

    // handler
    private Handler hideHandler;
    private boolean sectionBarEnabled = true;

    // flags
    private boolean hasSections = false;
    /** Whether the big hint letter is shown */
    private boolean showBigLetter = true;

    // members
    private String currentSection;
    /**
     * Created and added at most once. It stays attached even when the sections disappear, and then
     * only resets sectionBarLeft on each draw.
     */
    private SectionDecoration sectionDecoration = null;
    /**
     * A single instance, so the same observer can be unregistered from the old adapter in
     * setAdapter.
     */
    private final RecyclerView.AdapterDataObserver adapterObserver = new AdapterChangeObserver(this);
    /**
     * Kept for setEmptyView(int), which inflates with it.
     */
    private Context context;
    // view shown instead of the list while the adapter is empty
    private View emptyView;

    // #########################################################################################################

    /**
     * The main constructor of the {@link AdvancedRecyclerView}. It initializes the drawing helpers, the
     * attributes, the sizes and text sizes.
     *
     * @param context The context of the inflater.
     * @param attrs   The read attributes specified in the xml layout for the recycler view. The main attributes are
     *                the two colors for the big letter and the small side bar letters.
     */
    public AdvancedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Runs after the field initializers, so the default colors above serve as fallbacks for
        // missing attributes.
        readAttributes(context, attrs);
    }

    /**
     * The sub constructor of the {@link AdvancedRecyclerView}. It initializes the drawing helpers,
     * the attributes, the sizes and text sizes.
     *
     * @param context  The context of the inflater.
     * @param attrs    The read attributes specified in the xml layout for the recycler view. The main attributes are
     *                 the two colors for the big letter and the small side bar letters.
     * @param defStyle The default style byte information to apply
     *                 to the advanced recycler view. Usually empty.
     */
    public AdvancedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        readAttributes(context, attrs);
    }

    /**
     * The simple constructor of the {@link AdvancedRecyclerView}.
     * It initializes the drawing helpers, the attributes, the sizes and text sizes.
     *
     * @param context The provided context.
     */
    public AdvancedRecyclerView(Context context) {
        super(context);
        this.context = context;
        // With null attrs only theme defaults apply, and otherwise the field defaults.
        readAttributes(context, null);
    }

    // #########################################################################################################

    /**
     * Updates the sections and shows the empty view if the adapter has no items.
     */
    final void updateSections() {
        // getAdapter() casts, so only SimpleViewElementAdapter instances may be set. Any other
        // adapter throws ClassCastException here.
        if (getAdapter() != null) {
            // update section present flag
            hasSections = (getAdapter().getSections() != null &&
                    getAdapter().getSections().length > 0);

            // hide/show empty view depending on items present
            if (emptyView != null) {
                // The list and the empty view swap visibility, so with 0 items the list itself
                // becomes GONE. emptyView has to be part of the layout already for showing it to
                // have any effect.
                boolean adapterEmpty = getAdapter().getItemCount() == 0;
                emptyView.setVisibility((adapterEmpty) ? View.VISIBLE : View.GONE);
                setVisibility((adapterEmpty) ? View.GONE : View.VISIBLE);
            }
        } else {
            // Without an adapter, the empty view keeps whatever visibility it had.
            hasSections = false;
        }

        // add ItemDecoration
        if (hasSections && sectionDecoration == null) {
            // Added once and never removed. onDrawOver checks hasSections on every draw instead.
            sectionDecoration = new SectionDecoration();
            addItemDecoration(sectionDecoration);
        }
    }

    // #########################################################################################################

    /**
     * Parsing and reading the attributes of the xml layout to customize the view.
     *
     * @param context The context to have access to the resources.
     * @param attrs   The read attributes specified in the xml layout for the recycler view.
     */
    private void readAttributes(final Context context, final AttributeSet attrs) {
        // get style information
        TypedArray typedAttributeArray = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.AdvancedRecyclerView, 0, 0);

        // parse attributes
        try {
            // Each attribute falls back to the current field value, so a missing color keeps its
            // default.
            colorBigLetterRect = typedAttributeArray.getColor(
                    R.styleable.AdvancedRecyclerView_colorBigLetterRect, colorBigLetterRect);
            colorSmallLetterRect = typedAttributeArray.getColor(
                    R.styleable.AdvancedRecyclerView_colorSmallLetterRect, colorSmallLetterRect);

            // getDimension already returns pixels; only the fallback needs converting from dp.
            textSizeSmall = typedAttributeArray.getDimension(
                    R.styleable.AdvancedRecyclerView_textSizeSmall,
                    DensityUtil.dpToPxFloat(context, 14));
            textSizeBig = typedAttributeArray.getDimension(
                    R.styleable.AdvancedRecyclerView_textSizeBig,
                    DensityUtil.dpToPxFloat(context, 64));

            colorBigLetter = typedAttributeArray.getColor(
                    R.styleable.AdvancedRecyclerView_colorBigLetter, colorBigLetter);
            colorSmallLetter = typedAttributeArray.getColor(
                    R.styleable.AdvancedRecyclerView_colorSmallLetter, colorSmallLetter);
        } catch (Exception e) {
            // A failure keeps the values read so far, and the remaining attributes keep their
            // previous values.
            e.printStackTrace();
        } finally {
            // Recycled in every case; the TypedArray must not be used after this.
            typedAttributeArray.recycle();
        }

        // paint of the rectangle behind the big letter
        bigLetterRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bigLetterRectPaint.setColor(colorBigLetterRect);
        bigLetterRectPaint.setStyle(Paint.Style.FILL);

        // paint of the section bar
        sectionBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sectionBarPaint.setColor(colorSmallLetterRect);
        sectionBarPaint.setStyle(Paint.Style.FILL);

        // paint of the big letter
        bigLetterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bigLetterPaint.setColor(colorBigLetter);
        bigLetterPaint.setStyle(Paint.Style.FILL);
        bigLetterPaint.setAntiAlias(true);
        bigLetterPaint.setTextSize(textSizeBig);
        bigLetterPaint.setTextAlign(Paint.Align.CENTER);

        // paint of the small section letters
        smallLetterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        smallLetterPaint.setColor(colorSmallLetter);
        smallLetterPaint.setStyle(Paint.Style.FILL);
        smallLetterPaint.setAntiAlias(true);
        smallLetterPaint.setTextSize(textSizeSmall);
        smallLetterPaint.setTextAlign(Paint.Align.CENTER);

        // measure the vertical center of the big letter text
        Rect bigLetterRect = new Rect();
        // Capitals and digits cover the full cap height, so the measured bounds give a stable
        // vertical middle for any section letter. exactCenterY is negative: bounds from -46 to 0
        // give -23, and drawing at height / 2 + 23 puts the glyph middle on the view's middle.
        String capitalsAndDigits = "ABCEFGXZ12345670";
        bigLetterPaint.getTextBounds(capitalsAndDigits, 0, capitalsAndDigits.length(), bigLetterRect);
        this.bigLetterBaseline = bigLetterRect.exactCenterY();
        // Twice the small text size, which puts a letter drawn at sectionBarLeft + textSizeSmall
        // in the middle of the bar. For example, 28 px text gives a 56 px bar.
        this.sectionBarWidth = smallLetterPaint.getTextSize() * 2;
    }

    // #########################################################################################################

    @Override
    public SimpleViewElementAdapter getAdapter() {
        // Throws ClassCastException if an adapter of any other type has been set.
        return (SimpleViewElementAdapter) super.getAdapter();
    }

    // #########################################################################################################

    /**
     * Handles touches on the section bar by scrolling to the touched section and showing its big letter.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // get layout manager
        LayoutManager layoutManager = getLayoutManager();

        // return, if no section bar enabled or no section present, no adapter, or no layout manager
        if (!sectionBarEnabled ||
                !hasSections ||
                layoutManager == null ||
                getAdapter() == null ||
                !(getAdapter() instanceof SectionIndexer)) {
            // return super method
            return super.onTouchEvent(event);
        }

        // get action relevance informations
        final float eventX = event.getX();
        // getAction keeps the pointer index bits, so secondary pointer actions fall through to
        // default.
        final int action = event.getAction();

        // switch for actions
        switch (action) {
            // action down
            case MotionEvent.ACTION_DOWN:
            // action move present
            case MotionEvent.ACTION_MOVE: {
                // return, if event out of touch area
                if (eventX < sectionBarLeft)
                    return super.onTouchEvent(event);

                // Down and move inside the bar are consumed below and never reach RecyclerView, so
                // the list does not drag-scroll from the bar.
                final float eventY = event.getY();

                // A hide still pending from an earlier release must not end this touch's letter.
                if (hideHandler != null)
                    hideHandler.removeMessages(0);

                // calculate position for section, below the top padding where the slots start: for
                // example, top padding 15, sectionHeight 40 and y 430 give floor(10.375) = 10, the
                // eleventh section.
                int sectionPosition = (int) Math.floor((eventY - getPaddingTop()) / sectionHeight);

                // limit to lower zero
                if (sectionPosition < 0)
                    sectionPosition = 0;

                // limit to sections size
                if (sectionPosition >= getAdapter().getSections().length)
                    sectionPosition = getAdapter().getSections().length - 1;

                // set big letter text according to touch section position
                currentSection = getAdapter()
                        .getSections()[sectionPosition]
                        .toString();

                // item position of the section
                final int sectionIndex = getAdapter().getPositionForSection(sectionPosition);

                // move to index with positional offset in consideration
                if (layoutManager instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(
                            sectionIndex, 20);
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    ((StaggeredGridLayoutManager) layoutManager).scrollToPositionWithOffset(
                            sectionIndex, 20);
                } else {
                    // Linear and staggered managers put the section's first item 20 px below the
                    // start edge; other managers only scroll it into view.
                    layoutManager.scrollToPosition(sectionIndex);
                }

                // handled
                break;
            }
            // action up, or the touch cancelled
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // hide the big letter after a short delay
                hideHandler = new HideBigLetterHandler();
                // Each release schedules hiding 600 ms later on a new handler bound to the current
                // thread's looper. The next touch on the bar removes it while still pending.
                hideHandler.sendEmptyMessageDelayed(0, 600);

                // handled
                return super.onTouchEvent(event);
            }
            // not handled
            default:
                // Any other action, such as a secondary pointer, goes to RecyclerView.
                return super.onTouchEvent(event);
        }

        // show big hint letter
        showBigLetter = true;

        // Redraws so SectionDecoration shows the big letter for the new section.
        invalidate();

        // return true
        return true;
    }

    // #########################################################################################################

    /**
     * Register the provided observer to track the adapter changes.
     *
     * @param adapter The current recycler view adapter to track and register.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        // get old adapter
        final Adapter oldAdapter = getAdapter();

        // if there was an adapter unregister it
        if (oldAdapter != null)
            oldAdapter.unregisterAdapterDataObserver(adapterObserver);

        // set new adapter
        super.setAdapter(adapter);

        // register new adapter
        if (adapter != null)
            adapter.registerAdapterDataObserver(adapterObserver);

        // update states etc
        updateSections();
    }


    // #########################################################################################################

    /**
     * The section decoration is the drawn text display inside the recycler view. It also draws the large hint
     * letter for giving
     * the user an indication which section is touched and active when scrolling.
     */
    private final class SectionDecoration extends ItemDecoration {
        /** An inner reference of the advanced recycler view object */
        private AdvancedRecyclerView recyclerView;

        @Override
        public final void onDrawOver(final Canvas canvas, final RecyclerView parent, final RecyclerView.State state) {
            super.onDrawOver(canvas, parent, state);

            // positioning inside the layout
            if (recyclerView.sectionBarEnabled && recyclerView.hasSections) {
                // update height
                recyclerView.sectionBarLeft = recyclerView.getWidth() - recyclerView.getPaddingRight() -
                        recyclerView.sectionBarWidth;
                // Recomputed on every draw, so touch handling uses the layout of the last frame.
                // For example, height 1000 with paddings 20 and 20 and 24 sections gives 40 px per
                // section.
                recyclerView.sectionHeight = (recyclerView.getHeight()
                        - recyclerView.getPaddingTop()
                        - recyclerView.getPaddingBottom())
                        / recyclerView.getAdapter().getSections().length;

                // draw
                canvas.drawRect(recyclerView.sectionBarLeft,
                        recyclerView.getPaddingTop(),
                        recyclerView.getWidth() - recyclerView.getPaddingRight(),
                        recyclerView.getHeight() - recyclerView.getPaddingBottom(),
                        recyclerView.sectionBarPaint);

                // draw small letters
                float positionY = recyclerView.getPaddingTop() + recyclerView.sectionHeight;
                // The bar is 2 * textSizeSmall wide and the text is centered, so this x is the
                // middle of the bar.
                float positionX = recyclerView.sectionBarLeft + recyclerView.textSizeSmall;

                // iterate sections
                for (Object o : recyclerView.getAdapter().getSections()) {
                    // print the letters
                    canvas.drawText(o.toString().toUpperCase(), positionX, positionY,
                            recyclerView.smallLetterPaint);
                    // The first baseline sits one section height below the top padding, so each
                    // letter is drawn at the bottom of its slot.
                    positionY += recyclerView.sectionHeight;
                }

                // draw the short transparent rectangle and large hint letter inside
                if ((recyclerView.showBigLetter & !StringHelper.isNullOrEmpty(recyclerView.currentSection))) {
                    // draw compact rectangle
                    canvas.drawRect(

                            recyclerView.getWidth() / 2 - recyclerView.textSizeBig,
                            recyclerView.getHeight() / 2 - recyclerView.textSizeBig,
                            recyclerView.getWidth() / 2 + recyclerView.textSizeBig,
                            recyclerView.getHeight() / 2 + recyclerView.textSizeBig,
                            recyclerView.bigLetterRectPaint);

                    // draw letter
                    canvas.drawText(recyclerView.currentSection.toUpperCase(),
                            recyclerView.getWidth() / 2,
                            recyclerView.getHeight() / 2 - recyclerView.bigLetterBaseline,
                            recyclerView.bigLetterPaint);
                }
            } else {
                // make sure an additional pressed or swiped action from other source has no effect
                // by setting the bar left to the width (=out of screen)
                recyclerView.sectionBarLeft = recyclerView.getWidth();
            }
        }

        // #########################################################################################################

        /**
         * Constructor of the section decoration. Set the recycler view field of the outer class.
         */
        private SectionDecoration() {
            // super
            super();

            // set members
            this.recyclerView = AdvancedRecyclerView.this;
        }
    }

    // #########################################################################################################

    /**
     * Hides the big letter after the delayed message arrives.
     */
    private final class HideBigLetterHandler extends Handler {
        /** An inner reference of the advanced recycler view object */
        private AdvancedRecyclerView recyclerView;

        @Override
        public final void handleMessage(Message msg) {
            // The message content is ignored; any message on this handler hides the letter.
            super.handleMessage(msg);

            // set paint to invisible
            recyclerView.showBigLetter = false;
            recyclerView.invalidate();
        }

        // #########################################################################################################

        /**
         * Constructor of the hide handler. Set the recycler view field of the outer class.
         */
        private HideBigLetterHandler() {
            // super
            super();

            // set members
            this.recyclerView = AdvancedRecyclerView.this;
        }
    }

    // #########################################################################################################

    /**
     * Custom color for the large side indicator letter.
     *
     * @param color color resource to be set.
     */
    public void setColorBigLetter(final int color) {
        this.colorBigLetter = color;
        // The paints copy their colors when built in readAttributes, so the paint must be updated
        // too for the change to show.
        bigLetterPaint.setColor(color);
        invalidate();
    }

    /**
     * Custom color for the rect of the large side indicator letter.
     *
     * @param color color resource to be set.
     */
    public void setColorBigLetterRect(final int color) {
        this.colorBigLetterRect = color;
        bigLetterRectPaint.setColor(color);
        invalidate();
    }

    /**
     * Custom color for the small side indicator letter.
     *
     * @param color color resource to be set.
     */
    public void setColorSmallLetter(final int color) {
        this.colorSmallLetter = color;
        smallLetterPaint.setColor(color);
        invalidate();
    }

    /**
     * Custom color for the side indicator rect.
     *
     * @param color color resource to be set.
     */
    public void setColorSmallLetterRect(final int color) {
        this.colorSmallLetterRect = color;
        // sectionBarPaint fills the side bar behind the small letters.
        sectionBarPaint.setColor(color);
        invalidate();
    }

    /**
     * Inflate a new layout to create an empty view.
     */
    public void setEmptyView(int layoutId) {
        // Does not call updateSections. The view is inflated for the list's parent and added to it
        // right after the list, so it shows in the list's place. An inflation failure, or a list
        // without a parent, leaves emptyView null, which turns the empty view handling off.
        final ViewGroup parent = getParent() instanceof ViewGroup ? (ViewGroup) getParent() : null;
        emptyView = parent != null ? ViewHelper.inflateView(context, layoutId, parent) : null;
        if (emptyView != null)
            parent.addView(emptyView, parent.indexOfChild(this) + 1);
    }

    /**
     * Sets the view to be shown if the list is empty.
     */
    public void setEmptyView(View empty) {
        emptyView = empty;
        // Applies the current item count to the new view right away.
        updateSections();
    }

    /**
     * Allows enabling/disabling the section bar.
     *
     * @param enabled The enabled flag to set to destination.
     */
    public void setSectionBarEnabled(final boolean enabled) {
        this.sectionBarEnabled = enabled;
        // Takes effect at once for touches. The next draw also moves sectionBarLeft to the view
        // width.
        invalidate();
    }
}
