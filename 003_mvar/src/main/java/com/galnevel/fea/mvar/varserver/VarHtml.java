/*
 * Renders the variable browser page: getHtml writes a head with inline styles, scripts and a
 * search box, then dump filters and sorts the exposed variable names and dumpOne writes each one
 * as a name:value paragraph, adding a hidden plot area for variables that have a series. The page
 * script then calls back to the server. Clicking a plottable variable polls /vars/<name>?series
 * once a second, whose JSON comes from getSeries, and redraws the plot and value. Typing in the
 * search box fetches a ?dataonly fragment from getHtml and swaps it into the page. All methods are
 * static and keep no state apart from FLAGS_quote_vector.
 */
package com.galnevel.fea.mvar.varserver;

import com.galnevel.fea.mvar.Variable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VarHtml {
    // If set, vector values refreshed in the page are wrapped in double
    // quotes, e.g. "[1,2]" rather than [1,2].
    public static boolean FLAGS_quote_vector = true;
    // separator between a variable name and its value
    private static final String VAR_SEP = ":";
    /**
     * Writes the shared head: script tags for /js/jquery_min and /js/flot_min, the CSS and the
     * page script. In that script, clicking a .variable paragraph toggles the .detail div right
     * after it and reads the variable name from the id of that div's first child. The first click
     * also creates a tooltip-<name> div and hover handlers, and each click flips enabled[name],
     * either starting fetchData or clearing its pending timer. expand_all decides whether
     * prepareGraphs clicks every .variable or only .default_expand ones. FLAGS_quote_vector is
     * read here, so a change affects only pages built afterwards.
     */
    public static void putVarsHeading(StringBuilder sb, boolean expand_all) {
        // Plot x values are fixed positions: describeX treats a series whose last point has x 173
        // as a trend and one ending at 101 as a CDF, and otherwise shows x as it is. For a trend,
        // describeTrendX counts back from the end of each band, e.g. x 150 gives -23 second, x 100
        // gives -14 minute and x 40 gives -14 hour, and the ticks at 29, 53 and 113 label the band
        // edges. For a CDF, x up to 99 is a percent, 100 reads 99.9% and 101 reads 99.99%.
        sb.append("<script language=\"javascript\" type=\"text/javascript\""
               + " src=\"/js/jquery_min\"></script>\n"
               + "<script language=\"javascript\" type=\"text/javascript\""
               + " src=\"/js/flot_min\"></script>\n")
          .append("<style type=\"text/css\">\n"
               + "#layer1 { margin:0; padding:0; width:1111px; }\n"
               + ".variable {\n"
               + "  margin:0px;\n"
               + "  color:#000000;\n"
               + "  cursor:pointer;\n"
               + "  position:relative;\n"
               + "  background-color:#ffffff;\n"
               + "}\n"
               + ".nonplot-variable {\n"
               + "  margin:0px;\n"
               + "  color:#000000;\n"
               + "  position:relative;\n"
               + "  background-color:#ffffff;\n"
               + "}\n"
               + "p {padding: 2px 0; margin: 0px; }\n"
               + ".detail {\n"
               + "  margin: 0px;\n"
               + "  width: 800px;\n"
               + "  background-color:#fafafa;\n"
               + "}\n"
               + ".flot-placeholder {\n"
               + "  width: 800px;\n"
               + "  height: 200px;\n"
               + "  line-height: 1.2em;\n"
               + "}\n"
               + "</style>\n")

          .append("<script type=\"text/javascript\">\n"
               + "var everEnabled = {}\n"
               + "var enabled = {}\n"
               + "var hovering_var = \"\"\n"
               + "var timeoutId = {}\n"  // refreshing timer for each var_name
               + "var lastPlot = {}\n"   // used for triggering redraw
               + "function prepareGraphs() {\n"
               + "  $(\".detail\").hide();\n"
               + "  $(\".variable\").click(function() {\n"
               + "    var mod = $(this).next(\".detail\");\n"
               + "    mod.slideToggle(\"fast\");\n"
               + "    var var_name = mod.children(\":first-child\")"
                     + ".attr(\"id\");\n"
               + "    if (!everEnabled[var_name]) {\n"
               + "      everEnabled[var_name] = true;\n"
               + "      $(\"<div id='tooltip-\" + var_name + \"'></div>\")"
                        + ".css({\n"
               + "        position: \"absolute\",\n"
               + "        display: \"none\",\n"
               + "        border: \"1px solid #fdd\",\n"
               + "        padding: \"2px\",\n"
               + "        \"background-color\": \"#ffffca\",\n"
               + "        opacity: 0.80\n"
               + "      }).appendTo(\"body\");\n"
               + "      $(\"#\" + var_name).bind(\"plothover\","
                        + " function(event, pos, item) {\n"
               // Remember which variable is hovered so that refreshing
               // does not redraw it.
               + "        if (item) {\n"
               + "          hovering_var = var_name;\n"
               + "          var thePlot = lastPlot[var_name];\n"
               + "          if (thePlot != null) {\n"
               + "            item.series.color = \"#808080\";\n"
               + "            thePlot.draw();\n"
               + "          }\n"
               + "          var x = item.datapoint[0];\n"
               + "          var y = item.datapoint[1];\n"
               + "          $(\"#tooltip-\" + var_name)\n"
               + "            .html(y + \"<br/>(\" +"
                                          + " describeX(x, item.series)"
                                        + " + \")\")\n"
               + "            .css({top: item.pageY+5, left: item.pageX+15})\n"
               + "            .show();\n"
               + "        } else {\n"
               + "            hovering_var = \"\";\n"
               + "            $(\"#tooltip-\" + var_name).hide();\n"
               + "        }\n"
               + "      });\n"
               + "      $(\"#\" + var_name).bind(\"mouseleave\","
                        + " function() {\n"
               + "        $(\"#tooltip-\" + var_name).hide();\n"
               + "      });\n"
               + "    }\n"
               + "    if (!enabled[var_name]) {\n"
               + "      enabled[var_name] = true;\n"
               + "      fetchData(var_name);\n"
               + "    } else {\n"
               + "      enabled[var_name] = false;\n"
               + "      clearTimeout(timeoutId[var_name]);\n"
               + "    }\n"
               + "  });\n")
          .append(expand_all ? "  $(\".variable\").click();\n"
                             : "  $(\".default_expand\").click();\n")
          .append("}\n"
               + "var trendOptions = {\n"
               + "  colors: ['#F0D06E','#F0B06E','#F0A06E',"
                       + "'#F0906E','#F0806E'],\n"
               + "  legend: {show:false},\n"
               + "  grid: {hoverable:true},\n"
               + "  xaxis: { \n"
               + "    \"ticks\": [[29,\"-1 day\"],[53,\"-1 hour\"],"
                               + "[113,\"-1 minute\"]]\n"
               + "  }\n"
               + "}\n"
               + "var cdfOptions = {\n"
               + "  grid: {hoverable: true},\n"
               + "  lines: {\n"
               + "    show: true,\n"
               + "    fill: true\n"
               + "  },\n"
               + "  xaxis: {\n"
               + "    \"ticks\": [[10,\"10%\"],[20,\"20%\"],[30,\"30%\"],"
               + "[40,\"40%\"]\n"
               + "               ,[50,\"50%\"],[60,\"60%\"],[70,\"70%\"],"
               + "[80,\"80%\"]\n"
               + "               ,[90,\"90%\"],[101,\"99.99%\"]]\n"
               + "  }\n"
               + "}\n"
               + "function describeTrendX(x) {\n"
               + "  if (x >= 173) {\n"
               + "    return \"just now\";\n"
               + "  } else if (x > 113) {\n"
               + "    return (x - 173) + \" second\";\n"
               + "  } else if (x > 53) {\n"
               + "    return (x - 114) + \" minute\";\n"
               + "  } else if (x > 29) {\n"
               + "    return (x - 54) + \" hour\";\n"
               + "  } else {\n"
               + "    return (x - 30) + \" day\";\n"
               + "  }\n"
               + "}\n"
               + "function describeCDFX(x) {\n"
               + "  if (x <= 99) {\n"
               + "    return x + '%';\n"
               + "  } else if (x == 100) {\n"
               + "    return '99.9%';\n"
               + "  } else if (x == 101) {\n"
               + "    return '99.99%';\n"
               + "  } else {\n"
               + "    return 'unknown ' + x;\n"
               + "  }\n"
               + "}\n"
               + "function describeX(x, series) {\n"
               + "  if (series.data[series.data.length-1][0] == 173) {\n"
                       // trend datapoint ends @ x = 173
               + "    if (series.label != null) {\n"
               + "      return series.label + ' ' + describeTrendX(x);\n"
               + "    } else {\n"
               + "      return describeTrendX(x);\n"
               + "    }\n"
               + "  } else if (series.data[series.data.length-1][0] == 101) {\n"
               + "    return describeCDFX(x);\n"
               + "  } else {\n"
               + "    return x;\n"
               + "  }\n"
               + "}\n"
               + "function fetchData(var_name) {\n"
               + "  function onDataReceived(series) {\n"
               + "    if (hovering_var != var_name) {\n"
               // if the series contains multiple data, assume them
               // to be a trend of vector data.
               + "      if (series.label == 'trend') {\n"
               + "        lastPlot[var_name] ="
                        + " $.plot(\"#\" + var_name, [series.data],"
                               + " trendOptions);\n"
               + "        $(\"#value-\" + var_name)"
                              + ".html(series.data[series.data.length - 1]"
                                             + "[1]);\n"
               + "      } else if (series.label == 'cdf') {\n"
               + "        lastPlot[var_name] ="
                        + " $.plot(\"#\" + var_name, [series.data],"
                               + " cdfOptions);\n"
               + "        $(\"#value-\" + var_name)"
                              + ".html(series.data[series.data.length - 1]"
                                             + "[1]);\n"
               + "      } else {\n"
               + "        lastPlot[var_name] ="
                        + " $.plot(\"#\" + var_name, series,"
                               + " trendOptions);\n"
               + (FLAGS_quote_vector ?
                  "        var newValue = '\"[';\n" :
                  "        var newValue = '[';\n")
               + "        var i;\n"
               + "        for (i = 0; i < series.length; ++i) {\n"
               + "            if (i != 0) newValue += ',';\n"
               + "            var data = series[i].data;\n"
               + "            newValue += data[data.length - 1][1];\n"
               + "        }\n"
               + (FLAGS_quote_vector ?
                  "        newValue += ']\"';\n" :
                  "        newValue += ']';\n")
               + "        $(\"#value-\" + var_name).html(newValue);\n"
               + "      }\n"
               + "    }\n"
               + "  }\n"
               + "  $.ajax({\n"
               + "    url: \"/vars/\" + var_name + \"?series\",\n"
               + "    type: \"GET\",\n"
               + "    dataType: \"json\",\n"
               + "    success: onDataReceived\n"
               + "  });\n"
               + "  if (enabled[var_name]) {\n"
               + "    timeoutId[var_name] = setTimeout(function()"
                      + "{ fetchData(var_name); }, 1000);\n"
               + "  }\n"
               + "}\n"
               + "$(prepareGraphs);\n"
               + "</script>\n");
    }

    /**
     * Answers the page script's /vars/<name>?series poll with the JSON from
     * Variable.describeSeriesExposed. The script's onDataReceived plots a series labelled trend or
     * cdf and shows its last y value as the current value. Anything else is taken as an array of
     * series and plotted with the trend options, and the value becomes the last y of each series
     * joined in order, e.g. series ending in 1 and 2 give "[1,2]" while FLAGS_quote_vector is set.
     * No redraw happens while a point of that plot is hovered, and the next poll is scheduled
     * right after the request is sent, not after the reply.
     */
    public static void getSeries(StringBuilder sb, String varName) {
        sb.append(Variable.describeSeriesExposed(varName));
    }

    /**
     * With dataonly false, builds the whole page: the head, the search box and the variable list
     * inside #layer1. With dataonly true, writes only the list paragraphs, which the search script
     * drops into #layer1 in place of the old list. varName is the filter handed to dump, and an
     * empty value lists every exposed variable.
     */
    public static void getHtml(StringBuilder sb, String varName, boolean dataonly) {
        if (!dataonly) {
            sb.append("<!DOCTYPE html><html><head>\n" +
                    "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n");

            // Passing false means prepareGraphs opens only elements with the default_expand class
            // on load and leaves the other details folded.
            putVarsHeading(sb, false);
            sb.append("<script type=\"text/javascript\">\n"
                    + "const delayTime = 200;\n"
                    + "var searching = false;\n"
                    + "function toURL(text) {\n"
                    + "  if (text == '') {\n"
                    + "    return '/vars';\n"
                    + "  }\n"
                    + "  text = text.replace(/(;|,|\\s|\\*)+/g, ' ').trim() "
                    + "            .replace(/ /g, '*;*');\n"
                    + "  if (text == '') {\n"
                    + "    return '/vars';\n"
                    + "  }\n"
                    + "  return '/vars/*' + text + '*';\n"
                    + "}\n"
                    + "function onDataReceived(searchText, data) {\n"
                            // disable all the variable in layer1
                    + "  for (var var_name in enabled) {\n"
                    + "    if (enabled[var_name]) {\n"
                    + "      clearTimeout(timeoutId[var_name]);\n"
                    + "    }\n"
                    + "    enabled = {};\n"
                    + "    everEnabled = {};\n"
                    + "  }\n"
                    + "  $(\".detail\").hide();\n"
                    // update layer1
                    + "  $('#layer1').html(data);\n"
                    //vars heading
                    + "  prepareGraphs();\n"
                    // update address bar
                    + "  window.history.pushState('', '', toURL(searchText));\n"
                    + "  var newSearchText = $('#searchbox').val();\n"
                    + "  if (newSearchText != searchText) {\n"
                    + "    setTimeout(search, delayTime);\n"
                    + "    console.log('text changed during searching, search again');\n"
                    + "  } else {\n"
                    + "    searching = false;\n"
                    + "  }\n"
                    + "}\n"
                    + "function search() {\n"
                    + "  var searchText = $('#searchbox').val();\n"
                    + "  $.ajax({\n"
                    + "    url: toURL(searchText) + '?dataonly',\n"
                    + "    type: \"GET\",\n"
                    + "    dataType: \"html\",\n"
                    + "    success: function(data) { onDataReceived(searchText, data); },\n"
                    // failed requests still show the returned text
                    + "    error: function(xhr, ajaxOptions, thrownError) {\n"
                    + "             onDataReceived(searchText, xhr.responseText);\n"
                    + "           }\n"
                    + "  });\n"
                    + "}\n"
                    + "function onQueryChanged() {\n"
                    + "  if (searching) {\n"
                    + "    return;\n"
                    + "  }\n"
                    + "  searching = true;\n"
                    + "  setTimeout(search, delayTime);\n"
                    + "}\n"
                    + "</script>\n"
                    + "</head>\n"
                    + "<body>\n");
            // search input box
            sb.append("<p>Search : <input id='searchbox' type='text' onkeyup='onQueryChanged()'></p>"
                    + "<div id=\"layer1\">\n");
        }
        // Written in both modes; in the full page it lands inside the #layer1 div whose content
        // the search script replaces.
        dump(varName, sb);
        // Closes the #layer1 div, body and html opened above.
        if (!dataonly) {
            sb.append("</div></body></html>");
        }
    }

    /**
     * partName holds the words of the search box as the search script sends them, *a*;*b* without
     * the outer asterisks. Keeps exposed names that contain any word as a case-sensitive
     * substring. A null or empty partName keeps every name. Output is sorted by name. The method
     * always returns true.
     */
    private static boolean dump(String partName, StringBuilder sb) {
        List<String> resultNames = new ArrayList<>();
        List<String> varNames = Variable.listExposed();
        if(null != partName && !partName.isEmpty())
        {
            // For "a*;*b" the asterisks are dropped, giving "a;b" and the parts a and b; blank
            // parts, as from ";;", are skipped below because an empty part would match every name.
            String[] parts = partName.replace("*", "").split(";");
            for(String name : varNames) {
                for(String part : parts) {
                    if(!part.isEmpty() && name.contains(part)) {
                        resultNames.add(name);
                        // Stopping at the first matching part keeps a name from being added once
                        // per matching word.
                        break;
                    }
                }
            }
        }else{
            resultNames.addAll(varNames);
        }

        // Sorted in String natural order, so names starting with an uppercase letter come before
        // lowercase ones.
        Collections.sort(resultNames);
        for (String name : resultNames) {
            dumpOne(name, sb, true);
        }
        return true;
    }
    /**
     * Writes one variable as name:value. In HTML mode the name and value are escaped, and the
     * value sits in a value-<name> span that the poll script rewrites. A plottable variable also
     * gets a hidden detail div whose inner placeholder has the name as its id, which the click
     * handler reads to choose what to fetch. Without HTML it writes only name:value, with no line
     * end.
     */
    private static void dumpOne(String name, StringBuilder sb, boolean useHtml) {
        boolean plot = false;
        if (useHtml) {
            StringBuilder seriesSb = new StringBuilder();
            // The boolean result decides whether the variable can be plotted and so which class it
            // gets; the page script binds its click handler only to variable paragraphs.
            plot = Variable.describeSeriesExposed(name, seriesSb);
            if (plot) {
                sb.append("<p class=\"variable\">");
            } else {
                sb.append("<p class=\"nonplot-variable\">");
            }
        }
        if (useHtml) {
            sb.append(escapeHtml(name)).append(VAR_SEP);
        } else {
            sb.append(name).append(VAR_SEP);
        }
        if (useHtml) {
            sb.append("<span id=\"value-").append(escapeHtml(name)).append("\">");
        }
        String desc = Variable.describeExposed(name);
        sb.append(useHtml ? escapeHtml(desc) : desc);
        if (useHtml) {
            sb.append("</span></p>\n");
            if (plot) {
                sb.append("<div class=\"detail\"><div id=\"").append(escapeHtml(name))
                        .append("\" class=\"flot-placeholder\"></div></div>\n");
            } else {
                sb.append("\r\n");
            }
        }
    }

    /**
     * Escapes the five characters that matter in text and in single- or double-quoted attributes,
     * e.g. a<b becomes a&lt;b. A null input yields the literal text "null".
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
