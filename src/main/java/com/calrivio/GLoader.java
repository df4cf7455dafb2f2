/*
 * Displays one child node built from a package url and fits it inside the loader's box.
 * resetFuiNodeAttr and setIconUrl create or swap that child and expose its named children through
 * m_objs. refreshIconSize then either resizes the loader to the child's raw size or scales the
 * child by the fill rule, and refreshIconXY places it by horizontal and vertical alignment. A size
 * change refits the child.
 */
package com.calrivio;

public class GLoader extends GNode{
    private String m_iconUrl;
    private AlignType m_align;
    private VertAlignType m_vAlign;
    private FillType m_fillType;
    /**
     * When true, the loader takes the child's raw size instead of scaling the child.
     */
    private boolean m_autoSize;
    private GNode m_icon;
    /**
     * When true, fitting never scales the child above its raw size on a matched axis.
     */
    private boolean shrinkOnly;

    

    @Override
    void resetFuiNodeAttr(GNodeAttrItem attr){
        super.resetFuiNodeAttr(attr);
        if(attr.extAttr == null) return;

        GLoaderNodeAttr loaderAttr = (GLoaderNodeAttr)attr.extAttr;
        if(loaderAttr.iconUrl != null) {
            m_iconUrl =  loaderAttr.iconUrl;
            m_icon = addChildWithUrl(loaderAttr.iconUrl);
            // The child's named children become the loader's own lookups.
            m_objs = m_icon.m_objs;
        }

        m_align = loaderAttr.align;
        m_vAlign = loaderAttr.vAlign;
        m_fillType = loaderAttr.fill;
        m_autoSize = loaderAttr.autoSize;
        shrinkOnly = loaderAttr.shrinkOnly;
        refreshIconSize();
    }
    @Override
    public String getIconUrl(){
        return m_iconUrl;
    }
    @Override
    public void setIconUrl(String url){
        // Returns early when the url is unchanged, comparing with equals, and also when both urls
        // are null.
        if( (url == null && m_iconUrl == null) 
        || (m_iconUrl != null && m_iconUrl.equals(url)) ) return;

        // The requested url is stored even when no package item matches, so getIconUrl reports it
        // while no child is shown.
        m_iconUrl = url;
        UIPackageItem fuiItem = m_stage.m_fairygui.getItem(url);
        if(fuiItem == null) url = null;

        // A Sprite item shown in an existing sprite child only swaps the image; every other case
        // disposes the child and rebuilds it.
        if(fuiItem != null && fuiItem.className.equals("Sprite") && m_icon instanceof GSprite){
            m_icon.setIconUrl(url);
            // The sprite takes the new image's own size, so it is fitted again.
            refreshIconSize();
        }
        else{
            if(m_icon != null){
                m_icon.dispose();
                m_icon = null;
                m_objs = null;
            }
            // An unknown item, which set url to null, or an empty url leaves the loader without a
            // child.
            if(url != null && !url.isEmpty()) {
                m_icon = addChildWithUrl(url);
                m_objs = m_icon.m_objs;
            }
            refreshIconXY();
            refreshIconSize();
        }
    }

    private void refreshIconSize(){
        if(m_icon == null) return;
        // With auto size, the loader takes the child's raw size and only positions the child.
        if(m_autoSize){
            setSize(m_icon.m_rawWidth, m_icon.m_rawHeight);
            refreshIconXY();
        }
        else{
            refreshFillTypeSize();
            refreshIconXY();
        }
    }
    private void refreshIconXY() {
        if(m_icon == null) return;

        float pos_x = 0;
        float pos_y = 0;
        // Alignments not listed keep the coordinate at 0.
        switch(m_align){
            default:
                break;
            case Right:
                pos_x = util.getToRightX(m_icon, m_transform.width);
                break;
            case Center:
                pos_x = util.getToCenterX(m_icon, m_transform.width * 0.5f);
                break;
        }
        switch(m_vAlign){
            default:
                break;
            case Middle:
                pos_y = util.getToCenterY(m_icon, m_transform.height * 0.5f);
                break;
            case Bottom:
                pos_y = util.getToBottomY(m_icon, m_transform.height);
                break;
        }
        m_icon.setXY(pos_x, pos_y);
    }
    private void refreshFillTypeSize(){
        if(m_icon == null) return;

        // Each candidate keeps the image's aspect ratio: width fits the loader's height, and
        // height fits the loader's width. For a 200x100 loader and a 100x100 image, width is 100
        // and height is 200.
        float width = m_icon.m_rawWidth * m_transform.height / m_icon.m_rawHeight;
        float height = m_icon.m_rawHeight * m_transform.width / m_icon.m_rawWidth;

        FillType imageSizeRel;
        // ScaleMatchWidth is chosen when the image's longer side lies along the same axis as the
        // loader's; in the example the loader is wide and the image square, so ScaleMatchWidth.
        if(m_transform.width >= m_transform.height){
            if(m_icon.m_rawWidth >= m_icon.m_rawHeight){
                imageSizeRel = FillType.ScaleMatchWidth;
            }
            else{
                imageSizeRel = FillType.ScaleMatchHeight;
            }
        }
        else{
            if(m_icon.m_rawHeight >= m_icon.m_rawWidth){
                imageSizeRel = FillType.ScaleMatchWidth;
            }
            else{
                imageSizeRel = FillType.ScaleMatchHeight;
            }
        }

        FillType fillType;
        switch(m_fillType){
            case ScaleMatchWidth:{
                fillType = FillType.ScaleMatchWidth;
                break;
            }
            case ScaleMatchHeight:{
                fillType = FillType.ScaleMatchHeight;
                break;
            }
            case Scale:
            case ScaleNoBorder:{
                // Scale picks the axis that keeps the whole image inside the box: in the example
                // height 200 exceeds 100, so ScaleMatchHeight gives 100x100. ScaleNoBorder picks
                // the other axis so the image covers the box: ScaleMatchWidth gives 200x200.
                if(m_fillType == FillType.Scale){
                    if(imageSizeRel == FillType.ScaleMatchWidth){
                        fillType = height > m_transform.height ? FillType.ScaleMatchHeight : FillType.ScaleMatchWidth;
                    }
                    else{
                        fillType = width > m_transform.width ? FillType.ScaleMatchWidth : FillType.ScaleMatchHeight;
                    }
                }
                else{
                    if(imageSizeRel == FillType.ScaleMatchWidth){
                        fillType = height > m_transform.height ? FillType.ScaleMatchWidth : FillType.ScaleMatchHeight;
                    }
                    else{
                        fillType = width > m_transform.width ? FillType.ScaleMatchHeight : FillType.ScaleMatchWidth;
                    }
                }
                break;
            }
            case ScaleFree:{
                fillType = FillType.ScaleFree; 
                break;
            }
            default:{
                fillType = FillType.None; 
                break;
            }
        }

        float rawWidth = m_icon.m_rawWidth;
        float rawHeight = m_icon.m_rawHeight;

        switch(fillType){
            case ScaleMatchWidth:{
                // With shrinkOnly, the match applies only when the loader is no larger than the
                // raw size; otherwise the raw size is kept, so the ScaleNoBorder example stays at
                // 100x100.
                if(shrinkOnly == false || m_transform.width <= m_icon.m_rawWidth){
                    width = m_transform.width;
                }
                else{
                    width = rawWidth;
                    height = rawHeight;
                }
                break;
            }
            case ScaleMatchHeight:{
                if(shrinkOnly == false || m_transform.height <= m_icon.m_rawHeight){
                    height = m_transform.height;
                }
                else{
                    width = rawWidth;
                    height = rawHeight;
                }
                break;
            }
            case ScaleFree:{
                // Each axis stretches on its own, and shrinkOnly clamps each axis to its raw size
                // separately.
                width = m_transform.width;
                height = m_transform.height;
                if(shrinkOnly == true){
                    if(m_transform.width > m_icon.m_rawWidth){
                        width = m_icon.m_rawWidth;
                    }
                    if(m_transform.height > m_icon.m_rawHeight){
                        height = m_icon.m_rawHeight;
                    }
                }
                break;
            }
            default:{
                // None, and any type not listed, shows the child at its raw size.
                width = rawWidth;
                height = rawHeight;
                break;
            }
        }
        // The child is scaled rather than resized, so its raw size stays the reference for the
        // next fit.
        m_icon.setScale(width / m_icon.m_rawWidth, height / m_icon.m_rawHeight);
    }

    @Override
    public void setColor(int color){
        m_color = color;
        // The colour is kept on the loader and forwarded to the current child, if there is one.
        if(m_icon != null) m_icon.setColor(color);
    }

    @Override
    protected void onSizeChange(){
        // Refitting after every size change keeps the child matched to the new box.
        super.onSizeChange();
        refreshIconSize();
    }
    public GNode getIconNode() {
        return m_icon;
    }
}
