/*
 * Static helpers shared by the game's screens: random numbers, loading images from resources,
 * integer math, text wrapping and drawing in the small font, digit drawing from sprite strips, and
 * framed labels. The static initializer fetches the fonts and caches their metrics, so every text
 * helper measures with the same small font. Several drawing helpers set a clip and then reset it
 * to the full size held in Screen, so a clip set earlier by a caller does not survive those calls.
 */
package tools;

import elements.ElementData;

import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ui.game.GameScreen;

/** Static math + text drawing helpers. */
public final class DrawUtil {
  /**
   * Shared generator that both random helpers draw from.
   */
  public static final Random random;
  /**
   * Fixed bytes that loadImage writes at the front of every image, ahead of the resource data.
   */
  public static int[] pngHeader = { 0x89, 'P', 'N', 'G' };
  /**
   * Fixed bytes that loadImage writes over the end of the resource data.
   */
  public static int[] pngTrailer = { 'I',
  	'E', 'N', 'D', 0xAE, 'B', '`', '\202' };
  /** Small system font used for labels, NPC tooltips, table cells, etc. */
  public static Font smallFont;
  public static Font largeFont;
  /**
   * Row pitch for drawLines: the small font's height plus 3 pixels of gap.
   */
  public static int lineHeight;
  public static int fontHeight;
  /**
   * Width of one fixed wide character in the small font; wrapTextByCharCount divides by it to get
   * a per-line character limit.
   */
  public static int charWidth;
  
  static {
    random = new Random();
    smallFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
    Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );
    largeFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE );
	lineHeight = smallFont.getHeight() + 3;
	fontHeight = smallFont.getHeight();
	charWidth = smallFont.charWidth( '\u597d' );
  }
  
  //Returns random integer in range 'from' to 'to'
  public static final int randomInRange( int from, int to ) {
	// The unsigned shift drops the sign bit, so the remainder below is never negative. Example:
	// from 3 and to 5 give r%3 in 0..2, so the result is 3..5 inclusive. to must be at least from,
	// or the modulus is zero or negative.
	int r=random.nextInt() >>> 1;
    return r%(to-from+1)+from;
  }
  //Returns random integer in range 0 to 'to'-1
  public static final int randomBelow( int to ) {
    // to must be positive; zero makes the remainder throw ArithmeticException.
    int r=random.nextInt() >>> 1;
    return r%to;
  }
  public static Image loadImage( String fileName ) {      
	  String name = fileName;
	  try {
		  // Any extension is replaced by .png. Without a '.', indexOf gives -1, substring throws,
		  // and the catch leaves the name unchanged.
		  name = fileName.substring( 0, fileName.indexOf( '.' ) ) + ".png";
	  } catch(Exception ioe) {
	  }
	  byte[] image = null;
	  try {					  
		 // The first four stream bytes are a big-endian length that sizes the whole output array;
		 // they are consumed and not copied. Example: bytes 0, 0, 1, 0 give 256.
		 InputStream in = new Object().getClass().getResourceAsStream( name );
		/*
		 * The length of an png file can be represented by
		 * (((byte1 << 24) & 0xFF000000)
		 *  | ((byte2 << 16) & 0x00FF0000)
		 *  | ((byte3 << 8) & 0x0000FF00)
		 *  | ((byte4 << 0) & 0x000000FF));
		 *  !!! bytes have to be converted to int first !!!
		 *  Set the image length for the byte array
		 */
		 image = new byte[((in.read() << 24) & 0xFF000000)
			  | ((in.read() << 16) & 0x00FF0000)
			  | ((in.read() << 8) & 0x0000FF00)
			  | (in.read() & 0x000000FF)];
 
		 //Write the png header
		 int counter = 0;
		 // The header fills indexes 0 to 3 and leaves counter at 4, where the stream data begins.
		 for (counter = 0; counter < pngHeader.length; counter++) {
			 image[counter] = (byte)pngHeader[counter];
		 }
		 
		 //Read the file
		 int read;
		 // The stored length must cover the header, the data and the trailer; an overrun throws
		 // into the catch below.
		 while ((read = in.read()) != -1) {
			 image[counter++] = (byte)read;
		 }
		 // Steps back one, so the trailer's first byte overwrites the last data byte read.
		 counter--;
		 in.close();
		 
		 //Add the png trailer
		 for (int x = 0; x < pngTrailer.length; x++) {
			 image[counter++] = (byte)pngTrailer[x];
		 }
	  } catch(Exception efe) {
		  efe.printStackTrace();
	  }    
	  return Image.createImage( image, 0, image.length );
  }
  //Ceiling division of 'number' by 'by', never less than 1
  public static int ceilDiv( int number, int by ) {
    // Any number up to by, including zero and negatives, yields 1. Example with by 5: 10 gives 2
    // and 11 gives 3.
    return number<=by ? 1 : number%by==0 ? number/by : number/by+1;
  }
  public static void drawLines( Graphics g, Vector texts, int x, int y, int canFit, int scroll, int align ) {
	// The clip is exactly canFit rows tall from y, so lines scrolled outside the window are cut
	// off.
	g.setClip( 0, y, Screen.screenWidth, lineHeight*canFit );    
    g.setColor( 0x78a7c9 );
    if ( align==0 ) {
	    for( int i=0; i<texts.size(); i++ ) {
	      g.drawString( (String)texts.elementAt( i ), x, y+i*lineHeight-scroll*lineHeight*( canFit ), Graphics.TOP|Graphics.LEFT );
	    }
    } else {
    	for( int i=0; i<texts.size(); i++ ) {
  	      // Centered mode ignores x and centers every line on Screen.centerX.
  	      g.drawString( (String)texts.elementAt( i ), Screen.centerX, y+i*lineHeight-scroll*lineHeight*( canFit ), Graphics.TOP|Graphics.HCENTER );
  	    }
    }
    // Restores the full-screen clip for later drawing.
    g.setClip( 0, 0, Screen.screenWidth, Screen.screenHeight );
  }
  
  //Draws text where parts between '<' and '>' are highlighted in red
  public static void drawColoredText( Graphics g, String text, int x, int y ) {
      g.setFont( smallFont );
      int width = 0;
      int curIndex =0, prevIndexToFind = 0;
      String partial = null;
      // Taken when the text has no '<', or when its first '>' comes before its first '<', meaning
      // the text opens highlighted.
      if ( ( text.indexOf( '<' )>=text.indexOf( '>' ) && text.indexOf( '>' )!=-1 ) || text.indexOf('<')==-1 ) {
    	  // Within that case this holds only when the text has neither marker, so the text is
    	  // drawn plainly in the normal color.
    	  if ( ( text.indexOf( '<' )<=text.indexOf( '>' ) && text.indexOf( '<' )!=-1 ) || text.indexOf( '>' )==-1 ) {
	    	  g.setColor( 0x78a7c9 );
	          g.drawString( text, x, y, 0 );
	          return;
    	  }
    	  //Text starts highlighted: '>' closes a highlighted part, '<' opens the next one
    	  while( text.indexOf( '>', prevIndexToFind )!=-1 ) {
	          // Red run from the current position up to the next '>'; width grows by each drawn
	          // run, so the runs sit end to end.
	          partial = text.substring( 0+prevIndexToFind, text.indexOf( '>', prevIndexToFind ) );
	          g.setColor( 0xff0000 );
	          g.drawString( partial, x+width, y, 0 );
	          curIndex = text.indexOf( '>', prevIndexToFind );
	          width += smallFont.stringWidth( partial );
	          if ( text.indexOf( '<', curIndex )!=-1 ) {
		          partial = text.substring( curIndex+1, text.indexOf( '<', curIndex ) );
		          g.setColor( 0x78a7c9 );
		          g.drawString( partial, x+width, y, 0 );	
		          // Resumes just past the '<', so the next red run starts after it.
		          prevIndexToFind = text.indexOf( '<', curIndex )+1;
		          width += smallFont.stringWidth( partial );
	          } else {
		          partial = text.substring( curIndex+1, text.length() );
		          g.setColor( 0x78a7c9 );
		          g.drawString( partial, x+width, y, 0 );
		          // With no further '<', the rest is drawn blue and jumping to the end stops the
		          // loop; the final draw below then gets an empty string.
		          prevIndexToFind = text.length();
		          width += smallFont.stringWidth( partial );
	          }          
    	  }
    	  partial = text.substring( prevIndexToFind, text.length() );
    	  g.setColor( 0xff0000 );            
    	  g.drawString( partial, x+width, y, 0 );
      } else {
    	  // Text that opens in the normal color. Example "Press <5> now": "Press " is drawn blue,
    	  // "5" red, and " now" blue by the final draw; the markers are dropped.
    	  while( text.indexOf( '<', prevIndexToFind )!=-1 ) {
	          partial = text.substring( 0+prevIndexToFind, text.indexOf( '<', prevIndexToFind ) );
	          g.setColor( 0x78a7c9 );
	          g.drawString( partial, x+width, y, 0 );
	          curIndex = text.indexOf( '<', prevIndexToFind );
	          width += smallFont.stringWidth( partial );
	          if ( text.indexOf( '>', curIndex )!=-1 ) {
		          partial = text.substring( curIndex+1, text.indexOf( '>', curIndex ) );
		          g.setColor( 0xff0000 );
		          g.drawString( partial, x+width, y, 0 );	
		          prevIndexToFind = text.indexOf( '>', curIndex )+1;
		          width += smallFont.stringWidth( partial );
	          } else {
		          // An unclosed '<' makes the rest of the text red.
		          partial = text.substring( curIndex+1, text.length() );
		          g.setColor( 0xff0000 );
		          g.drawString( partial, x+width, y, 0 );
		          prevIndexToFind = text.length();
		          width += smallFont.stringWidth( partial );
	          }          
    	  }
    	  // The remainder after the last '>' is drawn in the normal color.
    	  partial = text.substring( prevIndexToFind, text.length() );
    	  g.setColor( 0x78a7c9 );            
    	  g.drawString( partial, x+width, y, 0 );
      }
  }
  
  public static int stringWidth( String s ) {
    return smallFont.stringWidth( s );
  }
     
  //Wraps text into lines narrower than 'length': mode 0 breaks at any character, mode 1 breaks at spaces
  public static void wrapTextByWidth( Vector to, String text, int length, int mode ) {    
    int start=0;
    // Modes other than 0 and 1 leave the vector unchanged.
    if ( mode==0 ) {
		    // Mode 0 grows a span from start and closes it at the first character that makes it at
		    // least length wide; that character begins the next line. Empty text adds nothing.
		    for ( int i=0; i<text.length(); i++ ) {
		      // At the last character the span is flushed; if it is too wide, the last character
		      // is split off onto its own line.
		      if ( i==text.length()-1 ) {
		        if ( smallFont.substringWidth( text, start, i+1-start )>=length ) {
		          to.addElement( text.substring( start, i ) );
		          to.addElement( text.substring( i, i+1 ) );
		        } else
		          to.addElement( text.substring( start, i+1 ) );
		        break;
		      }
		      if ( smallFont.substringWidth( text, start, i+1-start )>=length ) {
		        to.addElement( text.substring( start, i ) );
		        start = i;
		      }
		    }
    } else if ( mode==1 ) {
    	  // Mode 1 first splits on single spaces, so consecutive spaces yield empty words, then
    	  // packs the words greedily.
    	  Vector vec = new Vector();
		  int i=0, s=0;
		  while( (i=text.indexOf( ' ', s ) )!=-1 ) {
			  vec.addElement( text.substring( 0+start, i ) );
			  s=i+1;
			  start=s;
		  }
		  vec.addElement( text.substring( start ) );
		  StringBuffer st = new StringBuffer();
		  for( int j=0; j<vec.size(); j++ ) {
			  // Widths here use the default font, not smallFont. A line is flushed before the word
			  // that would push it past length. Each word is followed by a space, so lines keep a
			  // trailing space.
			  if ( (Font.getDefaultFont().stringWidth( st.toString() ) +Font.getDefaultFont().stringWidth( (String)vec.elementAt( j ) ))>length  ) {
				  to.addElement( st.toString() );
				  st.delete( 0, st.length() );
			  }			  
			  st.append( (String)vec.elementAt( j ) );
			  st.append( ' ' );
			  // The last word always flushes whatever remains.
			  if ( j==vec.size()-1 ) {
				  to.addElement( st.toString() );
				  st.delete( 0, st.length() );
			  }			  
		  }
    }
  }
  //Wraps text by width and by character count, not counting '<' and '>' markers
  public static void wrapTextByCharCount( Vector to, String text, int length ) {
    // max is the character limit per line. Example: length 120 and charWidth 12 give max 10.
    int start=0, skips = 0, max = length/charWidth;
    for ( int i=0; i<text.length(); i++ ) {
    	 // Counts a marker when the character just before i is '<' or '>', so markers on the
    	 // current line do not count toward the width or the limit.
    	 if ( text.substring( start, i ).endsWith( "<" ) || text.substring( start, i ).endsWith( ">" ) ) skips++;
      if ( i==text.length()-1 ) {
        if ( smallFont.substringWidth( text, start, i+1-start-skips )>=length || i-start-skips==max) {
          to.addElement( text.substring( start, i ) );
          to.addElement( text.substring( i, i+1 ) );
        } else
          to.addElement( text.substring( start, i+1 ) );
        break;
      }
      // A line ends at the first character where the measured span, shortened by skips, reaches
      // length, or where the non-marker count equals max; skips resets with each new line.
      if ( smallFont.substringWidth( text, start, i+1-start-skips )>=length || i-start-skips==max) {
        to.addElement( text.substring( start, i ) );
        start = i; skips = 0;
      }
    }
  }
  
  /**
   * Always uses the normal color and the small font; the anchor is passed through.
   */
  public static void drawColoredString( Graphics g, String text, int x, int y, int anchor ) {
    g.setColor( 0x78a7c9 );      
    g.setFont( smallFont );
    g.drawString( text, x, y, anchor );
  }
  
  public static void drawSubstring( Graphics g, String text, int color, Font font, int start, int length, int x, int y ) {
    g.setColor( color );      
    g.setFont( font );
    g.drawSubstring( text, start, length, x, y, Graphics.TOP|Graphics.LEFT );        
  }
  
  /**
   * Draws right to left: the ones digit is centered at x and each higher digit sits one frameWidth
   * further left, with frame bottoms at y. Returns the x of the leftmost digit. Example 305: 5 at
   * x, 0 at x-fw, 3 at x-2fw, and the result is x-2fw.
   */
  public static int drawNumber( Graphics g, Image digit, int frameWidth, int frameHeight, int x, int y, int number ) {   
    // Zero and negatives draw a single 0 frame and return x.
    if ( number<=0 ) {
      ImageDraw.drawFrameCentered( g, digit, 0, frameWidth, frameHeight, x, y );
      return x;
    }
    int divider = 1, numDigits = 0;
    while ( divider<=number ) {
      ImageDraw.drawFrameCentered( g, digit, (number/divider)%10, frameWidth, frameHeight, x-numDigits*frameWidth, y );
      divider *= 10;
      numDigits++;
    }   
    return x-(numDigits-1)*frameWidth;
  }
  
  /**
   * digits is the place value of the highest position, such as 1000, not a count. Leading zeros
   * are skipped and the ones place is always drawn, left to right from x. Example 42 with 1000: 4
   * at x and 2 at x+frameWidth.
   */
  public static void drawNumberTrimmed( Graphics g, Image digit, int frameWidth, int frameHeight, int x, int y, int number, int digits ) {
    int place = digits, curPlace=-1, curDigit;
    boolean isPrinted = false;
    while( place>=1 ) {
      curDigit = (number/place)%10;
      if ( curDigit!=0 ) isPrinted=true;
      if ( isPrinted || place==1 ) curPlace++;
      if ( isPrinted || place==1 ) ImageDraw.drawFrameHorizontal( g, digit, curDigit, frameWidth, frameHeight, x+curPlace*frameWidth, y );
      place /= 10;
    }
  }
  
  /**
   * Draws exactly digits cells, zero padded, from a horizontal strip; spacing adds a gap between
   * cells.
   */
  public static void drawDigitsFixed( Graphics g, Image digit, int x, int y, int frameWidth, int frameHeight, int digits, int number, int spacing ) {
    int curWeight = 10;
    // curWeight ends as 10 to the power digits, so each step reads one digit from the left.
    // Example with digits 3 and number 42: 42%1000/100 is 0, 42%100/10 is 4, 42%10/1 is 2, which
    // draws 042.
    for ( int i=0; i<digits-1; i++ ) curWeight *= 10;       
    for( int i=0; i<digits; i++ ) {
      g.setClip( x+i*frameWidth+i*spacing, y, frameWidth, frameHeight );
      // The strip is shifted left by the digit times frameWidth, so only that digit shows through
      // the cell clip.
      g.drawImage( digit, x+i*frameWidth-frameWidth*(number%curWeight/(curWeight/10))+i*spacing, y, Graphics.LEFT|Graphics.TOP );
      curWeight /= 10;
    }    
    g.setClip( 0, 0, Screen.screenWidth, Screen.screenHeight );
  }
  
  /**
   * Code 0 gives 0 without a lookup. Other codes are looked up in the mission's entries by their
   * decimal string, and the version field of the result is returned.
   */
  public static int getItemValue( int itemCode ) {
  	int itemValue = 0;
      if ( itemCode!=0 ) { 
        itemValue =( (ElementData)GameScreen.mission.entries.get( String.valueOf( itemCode ) )).version;
      }
    return itemValue;
  }
  
  public static int countDigits( int number ) {
	  int digits = 0;
	  // Divides until one digit remains. Example: 305 gives 3, while 0 and negatives give 1.
	  while ( number>9 ) {
		  number = number/10; 
		  digits++;
	  }
      return ( digits+1 );
  }
  
  /**
   * Draws five nested outlines, each one pixel further in and two pixels smaller, then a black
   * fill inset by 5. The top-left is the center minus depth times half the size, so depth 1
   * centers the frame and depth 0 puts its corner at centerX, centerY.
   */
  public static void drawBevelFrame( Graphics g, int width, int height, int centerX, int centerY, int depth ) {
	  // Reset first, so a clip left by earlier drawing cannot cut the frame.
	  g.setClip( 0, 0, Screen.screenWidth, Screen.screenHeight );
	  g.setColor( 0x542118 );
	  g.drawRect( centerX-depth*(width>>1), centerY-depth*(height>>1), width, height );
	  g.setColor( 0x9b612c );
	  g.drawRect( centerX+1-depth*(width>>1), centerY+1-depth*(height>>1), width-2, height-2 );
	  g.setColor( 0xd6a64e );
	  g.drawRect( centerX+2-depth*(width>>1), centerY+2-depth*(height>>1), width-4, height-4 );
	  g.setColor( 0x9b612c );
	  g.drawRect( centerX+3-depth*(width>>1), centerY+3-depth*(height>>1), width-6, height-6 );
	  g.setColor( 0x542118 );
	  g.drawRect( centerX+4-depth*(width>>1), centerY+4-depth*(height>>1), width-8, height-8 );
	  g.setColor( 0x000000 );
	  g.fillRect( centerX+5-depth*(width>>1), centerY+5-depth*(height>>1), width-9, height-9 );
  }
  
  public static void drawLabel( Graphics g, String text, int x, int y, int border1Color, int border2Color, int border3Color, int fillColor, int extraHeight, int coloredTextMode ) {
	// In mode 1 the width of the '<' and '>' markers is removed, because drawColoredText does not
	// draw them.
	int total = smallFont.stringWidth( text );
	if(coloredTextMode==1){
    	total -= smallFont.stringWidth("<>");
    }
	g.setColor( border1Color );
	// Three filled rectangles with 7, 5 and 2 pixel margins form the border; extraHeight extends
	// them downward only.
	g.fillRect( x-(total/2+7), y-fontHeight/2-7, total+14, fontHeight+extraHeight+14 );
	g.setColor( border2Color );
	g.fillRect( x-(total/2+5), y-fontHeight/2-5, total+10, fontHeight+extraHeight+10 );
	g.setColor( border3Color );
	g.fillRect( x-(total/2+2), y-fontHeight/2-2, total+4, fontHeight+extraHeight+4 );
	if(coloredTextMode==1){
		// Colored mode starts at the left edge of the text so it lines up with the box; fillColor
		// is not used on this path.
		drawColoredText( g, text, x-(total/2), y-fontHeight/2 );
	}else{
		g.setColor( fillColor );
		// Plain text uses fillColor and is centered at x, with its vertical center at y.
		g.drawString( text, x, y-fontHeight/2, Graphics.TOP|Graphics.HCENTER );
	}
  }
  public static boolean inRect( int x, int y, int rx1, int ry1, int rx2, int ry2 ) {
	  // Bounds are inclusive on all four edges.
	  if ( x>= rx1 && x<=rx2 && y>=ry1 && y<=ry2 ) return true;
	  return false;
  }
}
