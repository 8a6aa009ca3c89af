<?xml version="1.0" encoding="UTF-8"?>
<!-- Maps a node file (nested <node id name type [description]>) to the repository's XML: one
     networkelement per node, nested as the nodes are. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/nodes">
		<TMF_SID>
			<TMF_SID_Resource>
				<xsl:apply-templates select="node"/>
			</TMF_SID_Resource>
		</TMF_SID>
	</xsl:template>
	<xsl:template match="node">
		<networkelement id="{@id}">
			<friendlyname><xsl:value-of select="@name"/></friendlyname>
			<type><xsl:value-of select="@type"/></type>
			<xsl:if test="@description">
				<description><xsl:value-of select="@description"/></description>
			</xsl:if>
			<xsl:apply-templates select="node"/>
		</networkelement>
	</xsl:template>
</xsl:stylesheet>
