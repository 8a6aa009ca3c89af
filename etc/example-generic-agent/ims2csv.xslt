<?xml version="1.0" encoding="UTF-8"?>
<!-- Maps the repository's XML to one line per entry: id;friendlyname;type;parent friendlyname. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text"/>
	<xsl:template match="/">
		<xsl:for-each select="//*[@id]">
			<xsl:value-of select="concat(@id, ';', friendlyname, ';', type, ';', ../friendlyname)"/>
			<xsl:text>&#10;</xsl:text>
		</xsl:for-each>
	</xsl:template>
</xsl:stylesheet>
