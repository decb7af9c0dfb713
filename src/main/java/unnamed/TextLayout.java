package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import multime.MultiME;

public final class TextLayout {
  public Vector lines = new Vector();
  public int maxWidth;

  static {
    MultiME.classLoaded("g");
  }

  public final TextLine lineAt(int index) {
    return (TextLine)this.lines.elementAt(index);
  }

  public final int lineYAt(int index) {
    return this.lines.size() > index && index >= 0 ? this.lineAt(index).y : -1;
  }

  private void appendSegment(Font font, String text, byte style, byte fontIndex, int y, boolean breakAfter, char breakChar) {
    TextRun run = new TextRun(text, style, fontIndex);
    if (this.lines.isEmpty()) {
      this.lines.addElement(new TextLine());
    }

    TextLine line = (TextLine)this.lines.lastElement();
    line.addRun(run, font);
    line.y = y;
    if (breakAfter) {
      line.breakChar = breakChar;
      line = new TextLine();
      line.y = y;
      this.lines.addElement(line);
    }

  }

  private void newLine(int y) {
    TextLine line = new TextLine();
    line.y = y;
    this.lines.addElement(line);
  }

  public final void breakLine(int y) {
    if (this.lines.size() != 0) {
      ((TextLine)this.lines.lastElement()).breakChar = '\n';
    }

    TextLine line = new TextLine();
    line.y = y;
    this.lines.addElement(line);
  }

  public final TextRun addImage(ImageFrame image, int width, int height, int y) {
    if (this.lines.isEmpty()) {
      this.lines.addElement(new TextLine());
    }

    TextLine line = (TextLine)this.lines.lastElement();
    line.y = y;
    if (line.getWidth() + width > this.maxWidth) {
      this.breakLine(y);
      line = (TextLine)this.lines.lastElement();
    }

    TextRun run = new TextRun(image, null, width, height);
    line.addRun(run, null);
    return run;
  }

  private void layoutText(Font[] fonts, String text, byte style, byte fontIndex, int y, boolean smileys) {
    text = StringCodec.normalize(text);
    Font font = fonts[fontIndex];
    int width = this.maxWidth;
    int space = this.maxWidth;
    if (!this.lines.isEmpty()) {
      space = width - ((TextLine)this.lines.lastElement()).getWidth();
    }

    // at most 100 smileys are replaced per text
    int smileyLimit = 100;
    int start = 0;
    int wordStart = 0;
    int wordWidth = 0;
    int length = text.length();
    Smileys smileySet = Smileys.instance;

    for(int pos = 0; pos < length; ++pos) {
      char ch = text.charAt(pos);
      if ('\n' == ch) {
        this.appendSegment(font, text.substring(start, pos), style, fontIndex, y, true, '\n');
        start = pos + 1;
        space = width;
        wordStart = start;
        wordWidth = 0;
      } else {
        int smiley = smileys ? smileySet.find(text, pos) : -1;

        if (-1 != smiley) {
          if (start < pos) {
            this.appendSegment(font, text.substring(start, pos), style, fontIndex, y, space <= 0, '\u0000');
            if (space <= 0) {
              space = width;
            }
          }

          TextRun run = smileySet.get(smiley);
          if ((space -= run.width) <= 0) {
            this.newLine(y);
            space = width - run.width;
          }

          if (this.lines.isEmpty()) {
            this.lines.addElement(new TextLine());
          }

          TextLine line = (TextLine)this.lines.lastElement();
          line.y = y;
          line.addRun(run, null);
          pos += run.text.length() - 1;
          start = pos + 1;
          wordStart = start;
          wordWidth = 0;
          if (--smileyLimit == 0) {
            smileys = false;
          }
        } else {
          int charWidth = font.charWidth(ch);
          wordWidth += charWidth;
          space -= charWidth;
          if (' ' == ch) {
            wordStart = pos + 1;
            wordWidth = 0;
          } else if (space <= 0) {
            if (start < wordStart) {
              this.appendSegment(font, text.substring(start, wordStart), style, fontIndex, y, true, '\u0000');
              start = wordStart;
              space = width - wordWidth;
            } else if (wordWidth < width) {
              this.newLine(y);
              space = width - wordWidth;
            } else {
              this.appendSegment(font, text.substring(start, pos), style, fontIndex, y, true, '\u0000');
              start = pos;
              space = width - charWidth;
              wordStart = pos;
              wordWidth = charWidth;
            }
          }
        }
      }
    }

    String rest = text.substring(start);
    if (0 < rest.length()) {
      this.appendSegment(font, rest, style, fontIndex, y, false, '\u0000');
    }

  }

  public final int totalHeight() {
    int height = 0;

    for(int index = 0; index < this.lines.size(); ++index) {
      height += this.lineAt(index).height;
    }

    return height;
  }

  public final void addText(Font[] fonts, String text, byte style, byte fontIndex, int y) {
    this.layoutText(fonts, text, style, fontIndex, y, false);
  }

  public final void addFormattedText(Font[] fonts, String text, byte style, byte fontIndex, int y) {
    if (Config.isEnabled(141) && Smileys.isEnabled()) {
      this.layoutText(fonts, text, style, fontIndex, y, true);
    } else {
      this.layoutText(fonts, text, style, fontIndex, y, false);
    }

  }

  public final void paint(Font[] fonts, Painter painter, int x, int y, int width, int height, int scroll) {
    int clipX = painter.clipX();
    int clipY = painter.clipY();
    int clipHeight = painter.clipHeight();
    int clipWidth = painter.clipWidth();
    painter.setClip(x, y, width, height);
    int index = 0;
    int count = this.lines.size();

    // skip the lines scrolled out above
    while(scroll > 0 && index < count) {
      scroll -= this.lineAt(index).height;
      ++index;
    }

    int lineY;
    if (scroll == 0) {
      lineY = y;
    } else {
      --index;
      lineY = y - (scroll + this.lineAt(index).height);
    }

    while(height > 0 && index < count) {
      TextLine line = this.lineAt(index);
      int lineHeight = line.height;
      line.paint(fonts, x, lineY, painter);
      height -= lineHeight;
      lineY += lineHeight;
      ++index;
    }

    painter.restoreClip(clipX, clipY, clipWidth, clipHeight);
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("g");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
