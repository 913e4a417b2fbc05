<%@ taglib uri="http://www.nortatix.com/webapp/chart" prefix="d" %>
<html><body>
<%-- Chart document by source, kept for 10 minutes; out writes the map and the img served by getChart --%>
<d:cache timeout="10m"><d:def id="sales" source="chart.xml"/></d:cache>
<d:out def="sales"><d:attr name="alt" value="Sales by region"/></d:out>

<%-- Inline chart document reading a page variable; its chart data go to request scope --%>
<% request.setAttribute("visits", java.util.Arrays.asList(3, 5, 8, 6)); %>
<d:def id="visits"><d:importData id="visits"/><d:exportData id="visitsData"/>
  <chart><data><collection source="visits"><collectionColumn type="value"/></collection></data>
    <attributes chartType="line"><image width="300" height="200"/></attributes></chart>
</d:def>
<d:out def="visits"/>
<textarea>${visitsData}</textarea>

<%-- The chart data as an XML file beside the page, and the chart as an XSL-FO element --%>
<d:def source="chart.xml"><d:exportData id="sales.xml" scope="file"/></d:def>
<d:out markupType="text/xsl+xml"/>
</body></html>
