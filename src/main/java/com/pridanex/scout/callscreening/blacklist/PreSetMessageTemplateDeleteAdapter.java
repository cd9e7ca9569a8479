package com.pridanex.scout.callscreening.blacklist;

/**
 * Deletes one template row by id. With id 0 it matches nothing, because inserted rows never get id
 * 0.
 */
class PreSetMessageTemplateDeleteAdapter extends a.a.b.b.b_2<PreSetMessageTemplate> {
  PreSetMessageTemplateDeleteAdapter(PreSetMessageTemplateDaoImpl dao, a.a.b.b.g database) {
    super(database);
    this.dao = dao;
  }

  final PreSetMessageTemplateDaoImpl dao;

  @Override
  public String c() {
    return "DELETE FROM `preSetMessageTemplate` WHERE `id` = ?";
  }

  @Override
  public void a(a.a.b.a.f stmt, PreSetMessageTemplate value) {
    stmt.a(1, value.getId());
  }
}
