package com.pridanex.scout.callscreening.blacklist;

/**
 * Rewrites a template row in place, using the same id both in SET and in WHERE.
 */
class PreSetMessageTemplateUpdateAdapter extends a.a.b.b.b_2<PreSetMessageTemplate> {
  PreSetMessageTemplateUpdateAdapter(PreSetMessageTemplateDaoImpl dao, a.a.b.b.g database) {
    super(database);
    this.dao = dao;
  }

  final PreSetMessageTemplateDaoImpl dao;

  @Override
  public String c() {
    // The id appears twice: slot 1 sets it and slot 3 selects the row. Both come from getId(), so
    // the id itself never changes.
    return "UPDATE OR ABORT `preSetMessageTemplate` SET `id` = ?,`message_template` = ? WHERE `id` = ?";
  }

  @Override
  public void a(a.a.b.a.f stmt, PreSetMessageTemplate value) {
    stmt.a(1, value.getId());
    if (value.getMessageTemplate() == null) {
      stmt.a(2);
    } else {
      stmt.a(2, value.getMessageTemplate());
    }
    stmt.a(3, value.getId());
  }
}
