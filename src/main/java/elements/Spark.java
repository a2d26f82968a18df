/*
 * Moves and draws one small spark particle. Each update sets a velocity from the direction mode
 * and speed, moves by it, adds a sideways offset tied to the frame counter, and steps a size phase
 * up to 5 and then back down to 0. draw reads the position and phase that update leaves behind and
 * plots a pixel pattern that grows with the phase, drawing nothing at phase 0.
 */
package elements;

import javax.microedition.lcdui.Graphics;
import tools.DrawUtil;

/**
 * 技能释放时类似剑气效果的类
 
 * 粒子类
 */
public final class Spark extends Node{
    /**
     * Velocity per update. computeVelocity overwrites it on every update for modes 1 to 8, and any
     * other mode leaves it at 0.
     */
    public int dx = 0;
    public int dy = 0;
    public int posX = 0;
    public int posY = 0;
    /**
     * Size stage that selects the draw pattern. update keeps it between 0 and 5.
     */
    public int phase = 0;
    public int speed = 0;
    /**
     * Once set, phase only counts down. Nothing here resets it, so a faded spark stays at phase 0
     * and draws nothing.
     */
    public boolean fading = false;
    /**
     * Direction code from 1 to 8, laid out in the diagram above computeVelocity.
     */
    public int mode = 0;
    /**
     * draw uses all five entries, indexes 0 to 4. Patterns put index 0 on the outer pixels and
     * higher indexes toward the centre.
     */
    public int [] palette =  { 16736840, 12591104, 16777142, 16174130, 16777215 };

    public Spark(int orig_x, int orig_y, int type, int v) {
        posX = orig_x;
        posY = orig_y;
        mode = type;
        fading = false;
        // The starting phase comes from DrawUtil.randomInRange(2, 4), so sparks start at different
        // sizes.
        phase = DrawUtil.randomInRange(2, 4);
        // Diagonal modes apply speed on both axes, so they cover more distance per step than
        // straight modes.
        speed = v;
    }

    /**
     * 更新自己的形态或者位置属性
     * @param loopCount
     */
    public final void update(int loopCount) {
    	// The velocity is recomputed before moving, so a change to mode or speed takes effect on
    	// the next update.
    	this.computeVelocity();
		this.posX += this.dx;
		this.posY += this.dy;
    	
		// 0 ~ 2
    	int moveOfRandom = loopCount%3 ;
		// For example, loopCount 7 gives 7%3 = 1, so the shift is 3.
		this.computeRandomPos(moveOfRandom + 2);
		
		if (fading) {
			phase--;
			if (phase <= 0) {
				phase = 0;
			}
		} else {
			// Example: a spark starting at phase 4 steps to 5, then overshoots to 6 and is clamped
			// back to 5 with fading set. It then falls 4, 3, 2, 1, 0 and stays at 0.
			phase++;
			if (phase > 5) {
				phase = 5;
				fading = true;
			}
		}
    }

    //modes: 8   1   2
    //        \ | /
    //        7-O-3
    //        / | \
    //       6   5   4
    private void computeVelocity() {
        switch (mode) {
        	case 1: 
        		this.dx = 0;
        		this.dy = -speed;
		        break;
        	case 2:
        		this.dx =speed;
        		this.dy = -speed;
		        break;
        	case 3:  
        		this.dx = speed;
        		this.dy = 0;
		        break;
        	case 4:
        		this.dx = speed;
        		this.dy = speed;
		        break;
        	case 5: 
        		this.dx = 0;
        		this.dy = speed;
        		break;
        	case 6: 
        		this.dx = -speed;
        		this.dy = speed;
		        break;
        	case 7:
        		this.dx = -speed;
        		this.dy = 0;
        		break;
        	case 8:
        		this.dx = -speed;
        		this.dy = -speed;
		        break;
        }
    }
    
    /**
     * Shifts the particle by 2 to 4 pixels on one axis, chosen per mode. The result is a jagged
     * trail instead of a straight line. Modes outside 1 to 8 get no shift.
     */
    private void computeRandomPos(int moveOfRandom) {
        switch (mode) {
	        case 1:
	        	this.posX-= moveOfRandom; break;
	        case 2:
	        	this.posY+=moveOfRandom;
	        	break;
	        case 3:
	        	this.posY += moveOfRandom; break;
	        case 4: 
	        	this.posX -= moveOfRandom;
	        	break;
	        case 5:
	        	this.posX -= moveOfRandom;
	    	break;
	        case 6:
	        	this.posY-= moveOfRandom; break;
	        case 7:
	        	this.posY-= moveOfRandom; break;
	        case 8:
	        	this.posX -= moveOfRandom;break;
        }
    }

    /**
     * Each drawLine whose two endpoints are equal plots a single pixel. Patterns grow from one
     * pixel at phase 1 to a 5-by-5 cluster at phase 5.
     */
    public final void draw(final Graphics g) {
        switch (phase) {
	        case 1:
	        	g.setColor(this.palette[0]);
	        	g.drawLine(this.posX, this.posY, this.posX, this.posY);
	        	break;
	        case 2:
	        	g.setColor(this.palette[0]);
	        	// Phase 2 is a 2-by-2 block: palette[0] on one diagonal and palette[1] on the
	        	// other.
	        	g.drawLine(this.posX + 1, this.posY, this.posX + 1, this.posY);
	        	g.drawLine(this.posX, this.posY + 1, this.posX, this.posY + 1);
	        	g.setColor(this.palette[1]);
	        	g.drawLine(this.posX, this.posY, this.posX, this.posY);
	        	g.drawLine(this.posX + 1, this.posY + 1, this.posX + 1, this.posY + 1);
	        	break;
	        case 3:
	        	g.setColor(this.palette[2]);
	        	g.drawLine(this.posX, this.posY, this.posX, this.posY);
		        g.setColor(this.palette[0]);
		        g.drawLine(this.posX, this.posY - 1, this.posX, this.posY - 1);
		        g.drawLine(this.posX, this.posY + 1, this.posX, this.posY + 1);
		        g.drawLine(this.posX - 1, this.posY, this.posX - 1, this.posY);
		        g.drawLine(this.posX + 1, this.posY, this.posX + 1, this.posY);
		        break;
	        case 4:
				g.setColor(this.palette[2]);
				g.drawLine(this.posX + 1, this.posY, this.posX + 1, this.posY);
				g.drawLine(this.posX, this.posY + 1, this.posX, this.posY + 1);
			
				g.setColor(this.palette[3]);
				g.drawLine(this.posX, this.posY, this.posX, this.posY);
				g.drawLine(this.posX + 1, this.posY + 1, this.posX + 1, this.posY + 1);
			
				g.setColor(this.palette[1]);
				// Unlike the other calls, these two span two pixels each, reaching up and left
				// from the centre.
				g.drawLine(this.posX, this.posY, this.posX, this.posY - 1);
				g.drawLine(this.posX, this.posY, this.posX - 1, this.posY);
				g.drawLine(this.posX + 2, this.posY + 1, this.posX + 2, this.posY + 1);
				g.drawLine(this.posX + 1, this.posY + 2, this.posX + 1, this.posY + 2);
			
				g.setColor(this.palette[0]);
				g.drawLine(this.posX - 1, this.posY + 1, this.posX - 1, this.posY + 1);
				g.drawLine(this.posX, this.posY + 2, this.posX, this.posY + 2);
				g.drawLine(this.posX + 1, this.posY - 1, this.posX + 1, this.posY - 1);
				g.drawLine(this.posX + 2, this.posY, this.posX + 2, this.posY);
				break;
	        case 5:
	        	// The centre pixel uses palette[4], the only place that entry is used.
	        	g.setColor(this.palette[4]);
	        	g.drawLine(this.posX, this.posY, this.posX, this.posY);
	        
	        	g.setColor(this.palette[2]);
	        	g.drawLine(this.posX, this.posY - 1, this.posX, this.posY - 1);
	        	g.drawLine(this.posX, this.posY + 1, this.posX, this.posY + 1);
	        	g.drawLine(this.posX - 1, this.posY, this.posX - 1, this.posY);
	        	g.drawLine(this.posX + 1, this.posY, this.posX + 1, this.posY);
	        
	        	g.setColor(this.palette[3]);
	        	g.drawLine(this.posX - 1, this.posY - 1, this.posX - 1, this.posY - 1);
	        	g.drawLine(this.posX + 1, this.posY - 1, this.posX + 1, this.posY - 1);
	        	g.drawLine(this.posX - 1, this.posY + 1, this.posX - 1, this.posY + 1);
	        	g.drawLine(this.posX + 1, this.posY + 1, this.posX + 1, this.posY + 1);
	        
	        	g.setColor(this.palette[1]);
	        	g.drawLine(this.posX - 1, this.posY - 2, this.posX - 1, this.posY - 2);
	        	g.drawLine(this.posX + 1, this.posY - 2, this.posX + 1, this.posY - 2);
	        	g.drawLine(this.posX - 2, this.posY - 1, this.posX - 2, this.posY - 1);
	        	g.drawLine(this.posX + 2, this.posY - 1, this.posX + 2, this.posY - 1);
	        	g.drawLine(this.posX - 2, this.posY + 1, this.posX - 2, this.posY + 1);
	        	g.drawLine(this.posX + 2, this.posY + 1, this.posX + 2, this.posY + 1);
	        	g.drawLine(this.posX - 1, this.posY + 2, this.posX - 1, this.posY + 2);
	        	g.drawLine(this.posX + 1, this.posY + 2, this.posX + 1, this.posY + 2);
	        
	        	g.setColor(this.palette[0]);
	        	g.drawLine(this.posX - 2, this.posY, this.posX - 2, this.posY);
	        	g.drawLine(this.posX + 2, this.posY, this.posX + 2, this.posY);
	        	g.drawLine(this.posX, this.posY - 2, this.posX, this.posY - 2);
	        	g.drawLine(this.posX, this.posY + 2, this.posX, this.posY + 2);
	        	break;
	        // Phase 0 lands here, so a fully faded spark is invisible but is still updated.
	        default:
	    	return;
        }
    }
}
