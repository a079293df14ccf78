/*
 * Base node of a tree of drawables painted onto a shared Canvas. Subclasses supply tick, which
 * advances state by elapsed milliseconds, and draw. Each walk (enterTick, enterDraw, enterframe,
 * reset, onCreate, onDestory) handles this node first, then each child in list order. Position is
 * an anchor point plus an anchor offset, from which the edges are derived. The DrawController
 * reference is pushed down the tree whenever it is set.
 */
package com.telmerex.imusic.view;

import android.content.Context;
import android.graphics.Canvas;

import java.util.ArrayList;

public abstract class DrawableView {
    /**
     * X and Y place the anchor point. For example, X=100, anchorX=20 and width=50 give left 80 and
     * right 130; the vertical edges work the same way with Y, anchorY and height.
     */
    public int X, Y;
    public int width = 0, height = 0;
    public int anchorX, anchorY;
    private DrawController drawController;
    public ArrayList<DrawableView> children;
    private long lastFrameTime = 0;
    Context context;
    public abstract void tick(int elapse);
    public abstract void draw(Canvas cacheCanvas);

    public void setSize(int width,int height)
    {
        this.width = width;
        this.height = height;
    }

    public void setAnchor(int x,int y)
    {
        this.anchorX = x;
        this.anchorY = y;
    }

    public void setLoaction(int x ,int y)
    {
        this.X = x;
        this.Y = y;
    }

    public void setLayout(int x,int y,int width,int height)
    {
    	setLoaction(x, y);
    	setSize(width, height);
    }
    public int getLeft() {
        return X - anchorX;
    }

    public int getTop() {
        return Y - anchorY;
    }

    public int getRight() {
        return getLeft() + width;
    }
    
    public int getBotton() {
        return getTop() + height;
    }

    public DrawableView(Context context){
        this.context = context;
        children = new ArrayList<DrawableView>();
        
    }
    /**
     * The child receives the parent's current controller. Children added before a controller
     * exists get null, then receive it later through setDrawController.
     */
    public void addChild(DrawableView child){
        if(children != null){
            children.add(child);
            child.setDrawController(this.getDrawController());
        }
    }
    /**
     * The removed child keeps its controller reference; only the parent's list changes.
     */
    public void removeChild(DrawableView child){
        if(children != null){
            if(children.contains(child)){
                children.remove(child);
            }
        }
    }


    public void enterframe(Canvas canvas,int elaspe) {
        // A negative elapse means "measure it myself": 0 on the first call, afterwards the
        // milliseconds since this node's last frame. Children then receive the resolved value
        // instead of measuring their own.
        if(elaspe <0){
            if(lastFrameTime > 0)
                elaspe  =  (int)(System.currentTimeMillis() - lastFrameTime);
            else
                elaspe = 0;
        }
        lastFrameTime = System.currentTimeMillis();
        tick(elaspe);
        draw(canvas);
        if(children == null || children.size() == 0)
            return;
        // Uses an index loop, so children added during the walk are also visited in this pass.
        for(int i = 0; i < children.size(); i++){
            DrawableView child = children.get(i);
            child.enterframe(canvas,elaspe);
        }
    }

    public void enterTick(int elapse){
        tick(elapse);
        if(children == null || children.size() == 0)
            return;
        // Adding or removing children from inside tick while this for-each loop runs throws
        // ConcurrentModificationException.
        for(DrawableView child : children){
            child.enterTick(elapse);
        }
    }

    public void enterDraw(Canvas canvas){
        draw(canvas);
        if(children == null || children.size() == 0)
            return;
        for(DrawableView child : children){
            child.enterDraw(canvas);
        }
    }


    public void reset(){
        // After a reset, the next enterframe with a negative elapse ticks with 0 instead of a gap
        // that includes the paused time.
        lastFrameTime = 0;
        if(children == null || children.size() == 0)
            return;
        for(int i = 0; i < children.size(); i++){
            DrawableView child = children.get(i);
            child.reset();
        }
    }

    public void onCreate(){
        // The base implementation only forwards the call down the tree.
        if(children == null || children.size() == 0)
            return;
        for(int i = 0; i < children.size(); i++){
            DrawableView child = children.get(i);
            child.onCreate();
        }

    }

    /**
     * @description 释放当前View和子View
     */
    public void onDestory(){
        if(children == null || children.size() == 0)
            return;
        for(int i = 0; i < children.size(); i++){
            DrawableView child = children.get(i);
            child.onDestory();
        }
    }

    public DrawController getDrawController() {
        return drawController;
    }

    public void setDrawController(DrawController drawController){
        this.drawController = drawController;
        // Recursive, so setting the controller on the root reaches every descendant.
        for(DrawableView child : children){
            child.setDrawController(drawController);
        }
    }

}
