package com.zenvitor.android.chat.db;

import com.zenvitor.android.common.data_access_layer.providers.Column;

/**
 * Columns 1 to 12 shared by entity tables. Subclasses number their own columns from 13 up, as
 * SetsTable does with 13 to 15, so adding a column here shifts theirs.
 */
public abstract class EntityTable extends BaseTable {

	public final Column globalTypeColumn = new Column("global_type", 1);		//	assinatura global do objecto
	public final Column parentIdColumn = new Column("parent_id", 2);			//	id da lista pai
	public final Column sortKeyColumn = new Column("sort_key", 3);			//	posicao da entidade na lista
	public final Column typeColumn = new Column("type", 4);
	public final Column stateColumn = new Column("state", 5);				//	estado de visualização
	public final Column nameColumn = new Column("name", 6);					//	nome ou identificador unico	
	public final Column parametersColumn = new Column("parameters", 7);	//	json
	public final Column statisticsColumn = new Column("statistics", 8);			//	estatisticas
	public final Column creationDateColumn = new Column("creation_date", 9);
	public final Column lastModifiedColumn = new Column("last_modified", 10);
	public final Column versionColumn = new Column("version", 11);				//  versao do conteudo 
	public final Column tagColumn = new Column("tag", 12);				//  tag

	protected EntityTable(String sTableName) {
		super(sTableName);
	}
	
	protected EntityTable(String sTableName, String sTableAliase) {
		super(sTableName, sTableAliase);
	}
}
