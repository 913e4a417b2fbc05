/*
 * Orders colors, basic strokes and points, and tests shapes and strokes for equality, as static
 * helpers on top of Compare. Each compareTo walks fields in a fixed priority order and returns -1,
 * 0 or 1 from the first field that differs, so later fields only break ties. The Shape test walks
 * both path iterators in lockstep. The Stroke test unwraps StrokeData wrappers before it falls
 * back to Stroke.equals.
 */
package com.nortatix.graphics;

import com.nortatix.core.Compare;
import com.nortatix.graphics.data.StrokeData;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

public class CompareGraphics extends Compare {
/**
 * Null colors count as black, so null and black compare equal. Colors are ordered by the packed
 * ARGB ints from getRGB, compared as signed values, and alpha is checked again only when those
 * ints match.
 */
public static int compareTo(
     Color c1, Color c2) {
     if (c1 == null)
          c1 = Color.black;
     if (c2 == null)
          c2 = Color.black;
     int rgb1 = c1.getRGB();
     int rgb2 = c2.getRGB();
     if (rgb1 == rgb2) {
          int a1 = c1.getAlpha();
          int a2 = c2.getAlpha();
          if (a1 == a2)
               return 0;
          else
          if (a1 > a2)
               return 1;
          else
               return -1;
          }
     else
     if (rgb1 > rgb2)
          return 1;
     else
          return -1;
     }

/**
 * The priority order is line width, end cap, line join, miter limit, dash phase, then dash array.
 * Neither stroke may be null. For example, with all else equal, dashes {4,2} against {4,3} return
 * -1 at index 1.
 */
public static int compareTo(
     BasicStroke bs1, BasicStroke bs2) {
     float size1 = bs1.getLineWidth();
     float size2 = bs2.getLineWidth();
     if (size1 == size2) {
          int cap1 = bs1.getEndCap();
          int cap2 = bs2.getEndCap();
          if (cap1 == cap2) {
               int join1 = bs1.getLineJoin();
               int join2 = bs2.getLineJoin();
               if (join1 == join2) {
                    float limit1 = bs1.getMiterLimit();
                    float limit2 = bs2.getMiterLimit();
                    if (limit1 == limit2) {
                         float phase1 = bs1.getDashPhase();
                         float phase2 = bs2.getDashPhase();
                         if (phase1 == phase2) {
                              float[] dash1 = bs1.getDashArray();
                              float[] dash2 = bs2.getDashArray();
                              // A null dash array sorts before any non-null one. Arrays of
                              // different lengths are ordered by length alone, without looking at
                              // their elements.
                              if (dash1 == null) {
                                   return (dash2 == null ? 0 : -1);
                                   }
                              else
                              if (dash2 == null) {
                                   return 1;
                                   }
                              else
                              if (dash1.length == dash2.length) {
                                   for (int n = 0; n < dash1.length; n++) {
                                        if (dash1[n] > dash2[n])
                                             return 1;
                                        else
                                        if (dash1[n] < dash2[n])
                                             return -1;
                                        }
                                   return 0;
                                   }
                              else
                              if (dash1.length > dash2.length)
                                   return 1;
                              else
                                   return -1;
                              }
                         else
                         if (phase1 > phase2)
                              return 1;
                         else
                              return -1;
                         }
                    else
                    if (limit1 > limit2)
                         return 1;
                    else
                         return -1;
                    }
               else
               if (join1 > join2)
                    return 1;
               else
                    return -1;
               }
          else
          if (cap1 > cap2)
               return 1;
          else
               return -1;
          }
     else
     if (size1 > size2)
          return 1;
     else
          return -1;
     }

/**
 * Differences are taken second minus first, so a smaller X in p1 yields 1: p1 (1,5) against p2
 * (2,0) gives d=1 and returns 1 before Y is looked at. Y decides only when the X values are
 * exactly equal.
 */
public static int compareTo(
     Point2D p1, Point2D p2) {
     double d = p2.getX() - p1.getX();
     if (d > 0)
          return 1;
     else
     if (d < 0)
          return -1;
     d = p2.getY() - p1.getY();
     if (d > 0)
          return 1;
     else
     if (d < 0)
          return -1;
     return 0;
     }

/**
 * Two nulls are equal, and the identity check skips iteration for the same object. Otherwise the
 * shapes match only when winding rules, segment types and segment coordinates agree in order and
 * both iterators end together.
 */
public static boolean equals(Shape s1, Shape s2) {
     if (s1 == null)
          return (s2 == null);
     else
     if (s2 == null)
          return false;
     if (s1 == s2)
          return true;
     PathIterator pi1 = s1.getPathIterator(null);
     PathIterator pi2 = s2.getPathIterator(null);
     if (pi1.getWindingRule() != pi2.getWindingRule())
          return false;
     // Row 0 holds the current segment of s1 and row 1 that of s2. Six floats is the most that
     // currentSegment writes.
     float[][] coords = new float[2][6];
     int type1, type2;
     while (!pi1.isDone()) {
          if (pi2.isDone())
               return false;
          type1 = pi1.currentSegment(coords[0]);
          type2 = pi2.currentSegment(coords[1]);
          if (type1 != type2)
               return false;
          // Only the first twice-the-point-count coordinates are compared, so values left over
          // from earlier, longer segments in the same buffers are ignored.
          int n = BetterPath.points(type1)*2;
          for (int i = 0; i < n; i++) {
               if (coords[0][i] != coords[1][i])
                    return false;
               }
          pi1.next();
          pi2.next();
          }
     // s1 has run out here, so s2 must be done too, or it has extra segments.
     return pi2.isDone();
     }

/**
 * A StrokeData on either side is replaced by its getStroke result and the test recurses. Only when
 * neither side is a wrapper does Stroke.equals decide.
 */
public static boolean equals(Stroke s1, Stroke s2) {
     if (s1 == null)
          return (s2 == null);
     else
     if (s2 == null)
          return false;
     if (s1 == s2)
          return true;
     if (s1 instanceof StrokeData)
          return equals(((StrokeData)s1).getStroke(), s2);
     else
     if (s2 instanceof StrokeData)
          return equals(s1, ((StrokeData)s2).getStroke());
     else
          return s1.equals(s2);
     }
}
