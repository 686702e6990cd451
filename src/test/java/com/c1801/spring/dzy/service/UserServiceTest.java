/*
 * Checks the user service. Login either inserts a user with an id from the pool or updates a known
 * user. Category records are kept once per user and category. Per-day statistics, paged search by
 * name or creation range, lookup by ids and the enabled flag are also checked.
 */
package com.c1801.spring.dzy.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.c1801.spring.dzy.DzyTest;
import com.c1801.spring.dzy.common.PageInfo;
import com.c1801.spring.dzy.common.RandomIdCreate;
import com.c1801.spring.dzy.model.Account;
import com.c1801.spring.dzy.model.StatisticUser;
import com.c1801.spring.dzy.model.User;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class UserServiceTest extends DzyTest {
    @Autowired
    private UserService userService;
    @Autowired
    private RandomIdCreate randomIdCreate;

    /**
     * Takes the creation time as text, so tests can place users on chosen days.
     */
    private void addUserCreatedOn(int id, String name, String date) {
        jdbc.update("INSERT INTO user (id, name, create_date) VALUES (?, ?, ?)", id, name, date);
    }

    @Test
    void loginOfNewUserInsertsItWithIdFromPool() {
        // Peeks at the pool's first id, which the new user will receive.
        Integer id = randomIdCreate.getUserId().get(0);
        User user = new User();
        user.setName("reader");
        Account account = userService.userLogin(user);
        assertThat(account.getUserId()).isEqualTo(id);
        // An account comes back with a non-null address even though the new user has none stored.
        assertThat(account.getAddress()).isNotNull();
        // The used id leaves the pool, and the pool still holds at least ten ids.
        assertThat(randomIdCreate.getUserId()).doesNotContain(id).hasSizeGreaterThanOrEqualTo(10);
        assertThat(jdbc.queryForObject("SELECT name FROM user WHERE id = ?", String.class, id)).isEqualTo("reader");
    }

    @Test
    void loginOfKnownUserUpdatesDateAndReadsAddress() {
        // The user has only a name and an addr_id, so login must find it by name.
        jdbc.update("INSERT INTO user (id, name, addr_id) VALUES (5, 'reader', 3)");
        jdbc.update("INSERT INTO address (id, user_id, detail) VALUES (3, 5, '北京路1号')");
        User user = new User();
        user.setName("reader");
        Account account = userService.userLogin(user);
        assertThat(account.getUserId()).isEqualTo(5);
        assertThat(account.getAddress().getDetail()).isEqualTo("北京路1号");
        // Login of a known user sets its login time.
        assertThat(userMapper.getUserById(5).getLoginDate()).isNotNull();

        Account byId = userService.getAccountById(5);
        assertThat(byId.getUser().getName()).isEqualTo("reader");
        assertThat(byId.getAddress().getDetail()).isEqualTo("北京路1号");
    }

    @Test
    void categoriesOfBooksAreRecordedOnce() {
        // Books 1 and 3 share category 1, and book 2 has category 2.
        jdbc.update("INSERT INTO book (id, name, category_id) VALUES (1, 'a', 1), (2, 'b', 2), (3, 'c', 1)");
        userService.UserOperationRecordByBooks(1, Arrays.asList(1, 2, 3));
        // Book 3's category is already recorded for user 1, so no row is added. Two rows remain,
        // one per category.
        userService.UserOperationRecordByBooks(1, Arrays.asList(3));
        assertThat(jdbc.queryForList("SELECT category_id FROM user_operation_record ORDER BY category_id", Integer.class))
                .containsExactly(1, 2);
    }

    @Test
    void usersAreCountedListedAndPaged() {
        addUserCreatedOn(1, "13800000001", "2026-01-01 08:00:00");
        addUserCreatedOn(2, "13800000002", "2026-01-01 20:00:00");
        addUserCreatedOn(3, "13900000003", "2026-01-02 09:00:00");
        addUserCreatedOn(4, "13800000004", "2026-02-01 09:00:00");
        // User 4 is disabled, but it still counts in the name search below.
        jdbc.update("UPDATE user SET enabled = 0 WHERE id = 4");

        List<StatisticUser> statistic = userService.getStatisticUserByCreateDate("2026-01-01", "2026-01-31");
        // The range covers the first three users. Two were created on the first day and one on the
        // next, so the days come back in order with counts 2 and 1.
        assertThat(statistic).extracting(StatisticUser::getCreateDate).containsExactly("2026-01-01", "2026-01-02");
        assertThat(statistic).extracting(StatisticUser::getCount).containsExactly(2, 1);

        // Name "138" matches users 1, 2 and 4, so the total is 3. A page size of 2 gives 2 pages,
        // and page 1 holds 2 rows.
        PageInfo byName = userService.getUserListOfPage("138", 2, 1, null, null);
        assertThat(byName.getTotal()).isEqualTo(3);
        assertThat(byName.getPages()).isEqualTo(2);
        assertThat(byName.getList()).hasSize(2);
        // From the second day on, only user 3 falls in the range, so the total is 1.
        assertThat(userService.getUserListOfPage(null, 10, 1, "2026-01-02", "2026-01-31").getTotal()).isEqualTo(1);

        assertThat(userService.getUserListByUserIds(Arrays.asList(1, 3))).extracting(User::getId).containsExactlyInAnyOrder(1, 3);
        // User 4 was disabled above, so its enabled value is 0.
        assertThat(userService.queryUserEnabled(4)).isZero();
    }
}
